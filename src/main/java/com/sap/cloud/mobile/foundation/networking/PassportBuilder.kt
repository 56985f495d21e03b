package com.sap.cloud.mobile.foundation.networking

/**
 * T must be the subclass itself, because the setters cast this to T so that chained calls keep the
 * subclass's own setters.
 */
abstract class PassportBuilder<T>(oldPassport: Passport? = null) {
    /**
     * Starts from oldPassport or the defaults. Setters replace this copy and leave oldPassport
     * untouched.
     */
    protected var passport = oldPassport ?: Passport()

    /**
     * Set the Component ID field in passport
     * @param componentname String, ID of the component that forwards the call
     * @return PassportBuilder
     */
    fun setComponentName(componentname: String) : T {
        passport = passport.copy(componentName = componentname)
        return this as T
    }

    /**
     * Set the Component Type field in passport
     * @param componenttype ComponentType, enum value of the Component type
     * @return PassportBuilder
     */
    fun setComponentType(componenttype: ComponentType): T {
        passport = passport.copy(componentType = componenttype)
        return this as T
    }

    /**
     * Set the Predecessor Component ID field
     * @param prevcomponentname String, component ID of the previous component, which has forwarded or called the current component
     * @return PassportBuilder
     */
    fun setPrevComponentName(prevcomponentname: String): T {
        passport = passport.copy(prevComponentName = prevcomponentname)
        return this as T
    }

    /**
     * Build the passport with all info provided.
     * @return Passport
     */
    fun build() : Passport {
        // Returns the current snapshot. Later setter calls on this builder don't affect it.
        return passport
    }
}
