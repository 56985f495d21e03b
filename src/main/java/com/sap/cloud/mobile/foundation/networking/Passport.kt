/*
 * Immutable trace settings, checked against field length limits on construction, which
 * getHeaderValue encodes through DSRPassport into a hex header string. The companion makes one
 * random root context ID that every passport's header shares. prevComponentName defaults to
 * componentName, and builders change fields through copy(), which runs init again.
 */
package com.sap.cloud.mobile.foundation.networking

import com.sap.jdsr.passport.DSRPassport
import com.sap.jdsr.util.ConvertHelper
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Data class of SAP passport
 * Passport is used to enables tracing and monitoring across different components as the request travels through the backend.
 */
public data class Passport(
        val traceFlag : TraceFlag = TraceFlag.TRCLVL_LOW,
        val componentName : String = "$ANDROID_SDK 3.1.3",
        val userID : String =  "dummy",
        val action : String = "HTTP_Request",
        val prevComponentName : String = componentName,
        val componentType : ComponentType = ComponentType.TRACELIB
){

    /**
     * Merges this passport's fields with the per-call transaction ID, connection ID and counter
     * and the shared rootContextID, then hex-encodes the resulting netPassport bytes.
     */
    fun getHeaderValue(transactionID: String?, connectionID: ByteArray?, connectionCounter: Int) : String{
        return ConvertHelper.byteArrayToHex(DSRPassport(
            3,
            traceFlag.value,
            componentName,
            0,
            userID,
            action,
            11,
            prevComponentName,
            transactionID,
            " ",
            componentType.value,
            rootContextID,
            connectionID,
            connectionCounter).netPassport)

    }

    companion object {
        private const val ANDROID_SDK = "Android SDK"

        /**
         * This is computed once when the companion initializes, so every header built in the
         * process carries the same root context ID.
         */
        private val rootContextID : ByteArray = getBytesFromUUID(UUID.randomUUID())

        @JvmStatic fun getBytesFromUUID(uuid: UUID): ByteArray {
            // The 16-byte buffer is big-endian by default, so the most significant 64 bits fill
            // bytes 0 to 7 and the least significant fill bytes 8 to 15.
            return ByteBuffer.wrap(ByteArray(2 * 8)).run{
                    putLong(uuid.mostSignificantBits)
                    putLong(uuid.leastSignificantBits)
                    array()
            }
        }
    }

    /**
     * Each failed check throws IllegalStateException, for example when componentName has 33
     * characters. Because copy() calls the constructor, a builder setter given an over-long value
     * fails at once.
     */
    init {
        check(componentName.length <= 32) { "$componentName should contain no more than 32 characters!" }
        check(userID.length <= 32) { "$userID should contain no more than 32 characters!" }
        check(action.length <= 40) { "$action should contain no more than 40 characters!" }
        check(prevComponentName.length <= 32) { "$prevComponentName should contain no more than 32 characters!" }
    }
}
