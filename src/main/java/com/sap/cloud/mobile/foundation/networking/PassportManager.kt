package com.sap.cloud.mobile.foundation.networking

/**
 *  This singleton is used to maintain Passport settings.
 *  Passport object could be modified in 4 different ways:
 * 1) Set its value by passport setter
 * 2) Change a big portion of the value by passport builder
 * 3) Change just one field by special passport builder
 * 4) Call clear() and it will revert back to the default value
 */
public object PassportManager {
    /**
     * clear() only raises this flag. The reset to the default happens on the next read of
     * passport.
     */
    private var passportIsNull = false

    /**
     * Holds the same field values as Passport().
     */
    private val defaultPassport = MeteringPassportBuilder()
        .setAction("HTTP_Request")
        .setComponentName("Android SDK 3.1.3")
        .setComponentType(ComponentType.TRACELIB)
        .setPrevComponentName("Android SDK 3.1.3")
        .build()

    /**
     * Getter and setter of property passport
     * @param passportValue
     * The return value would be the latest set value
     */
    var passport = defaultPassport
    get() {
        // The first read after clear() installs the default and drops the flag.
        if (passportIsNull) {
            field = defaultPassport
            passportIsNull = false
        }
        return field
    }
    set(passportValue) {
        field = passportValue
        // Setting a value cancels a clear() that hasn't been read yet.
        passportIsNull = false
    }

    /**
     * Set internal variable passportIsNull to true
     * Getter of property passport would do the following:
     * if (passportIsNull) {
     *   passport = defaultPassport
     *   passportIsNull = false
     * }
     * return passport
     */
    fun clear(){
        passportIsNull = true
    }

    // Passed unchanged into every passport header
    private var transactionID : String? = null

    private var connectionID : ByteArray? = null
    private var connectionCounter = 0

    /**
     * Rebuilt on every read, which also resolves a pending clear().
     */
    val passportHeader : String
        get() = passport.getHeaderValue(transactionID, connectionID, connectionCounter)
}
