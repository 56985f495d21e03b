/*
 * Builds an end-to-end tracing passport header string from six optional text arguments.
 * getHeaderValue replaces each null or empty argument with a static default and resolves the trace
 * flag and component type against their enum names. It then wraps a metering passport in a tracing
 * passport and renders it with fresh random transaction and sequence ids. The static
 * prevComponentName field is shared by all callers and holds the correlation id resolved by the
 * most recent call, which getPrevComponentName returns.
 */
package com.sap.mdk.client.foundation;

import com.sap.cloud.mobile.foundation.networking.ComponentType;
import com.sap.cloud.mobile.foundation.networking.E2ETracingPassportBuilder;
import com.sap.cloud.mobile.foundation.networking.MeteringPassportBuilder;
import com.sap.cloud.mobile.foundation.networking.Passport;
import com.sap.cloud.mobile.foundation.networking.TraceFlag;
import com.sap.jdsr.util.ConvertHelper;

import java.util.UUID;

public class PassportBridge {

    private static final String TAG = "Passport";

    /**
     * Fallbacks that getHeaderValue uses when the matching argument is null or empty.
     */
    private static String defaultAction = "HTTP_Request";
    private static String defaultComponentName = "MDK";
    private static String defaultUserId = "<dummy>";
    private static String prevComponentName = "";

    private static TraceFlag defaultTraceFlag = TraceFlag.TRCLVL_LOW;
    private static ComponentType defaultComponentType = ComponentType.UNDEFINED;

    public static String getHeaderValue(String prevCompName, String action, String traceFlag, String componentType, String correlationId, String userId) {

        String headerValue = "";

        prevComponentName = "";

        String previousComponentName, actionName, traceFlagName, componentTypeName, correlationIdName, userIDName;

        previousComponentName = (prevCompName != null && !prevCompName.isEmpty()) ? prevCompName: defaultComponentName;

        actionName = (action != null && !action.isEmpty()) ? action: defaultAction;

        traceFlagName = (traceFlag != null && !traceFlag.isEmpty()) ? traceFlag: defaultTraceFlag.name();

        // A missing correlationId falls back to the resolved previous component name, so with both
        // arguments null it becomes "MDK".
        correlationIdName =(correlationId != null && !correlationId.isEmpty()) ?  correlationId: previousComponentName;

        componentTypeName = (componentType != null && !componentType.isEmpty()) ? componentType: defaultComponentType.name();

        userIDName = (userId != null && !userId.isEmpty()) ? userId: defaultUserId;

        // This is set before the enum lookups, so it is updated even when the call ends up
        // returning an empty header.
        prevComponentName = correlationIdName;

        TraceFlag traceFlagObj = null;
        // The input is uppercased and compared with each constant's name, so "trclvl_low" selects
        // TRCLVL_LOW; a string with no matching constant leaves the result null.
        for ( TraceFlag flag: TraceFlag.values()) {
            if (traceFlagName.toUpperCase().equals(flag.name())) {
                traceFlagObj = flag;
                break;
            }
        }

        ComponentType componentTypeobj = null;
        for ( ComponentType type: ComponentType.values()) {
            if (componentTypeName.toUpperCase().equals(type.name())) {
                componentTypeobj = type;
                break;
            }
        }

        // If either lookup found nothing, no passport is built and the empty string is returned.
        if ((traceFlagObj != null) && (componentTypeobj != null)) {

            // The resolved previous component name is passed as the component name, and the
            // correlation id is passed as the previous component name.
            Passport meteringPassport = new MeteringPassportBuilder()
                    .setComponentName(previousComponentName)
                    .setAction(actionName)
                    .setPrevComponentName(correlationIdName)
                    .setComponentType(componentTypeobj)
                    .build();

            Passport passport = new E2ETracingPassportBuilder(meteringPassport)
                    .setTraceFlag(traceFlagObj).setUserID(userIDName).build();

            UUID transactionId = UUID.randomUUID();
            byte[] sequenceId = Passport.getBytesFromUUID(UUID.randomUUID());
            int spanId = 0x00;

            // The transaction id goes in as a hex string of its UUID bytes, while the sequence id
            // goes in as raw bytes. Both are new random UUIDs on every call, and the span id is
            // zero.
            headerValue = passport.getHeaderValue(ConvertHelper.byteArrayToHex(Passport.getBytesFromUUID(transactionId)), sequenceId, spanId);


        }
        return headerValue;

    }

    public static String getPrevComponentName() { return prevComponentName; }

}
