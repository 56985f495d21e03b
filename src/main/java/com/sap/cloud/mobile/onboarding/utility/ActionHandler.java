package com.sap.cloud.mobile.onboarding.utility;

/**
 * The app's handler of an onboarding screen's actions; made by class name, so implementations need a
 * public no-argument constructor.
 */
public interface ActionHandler {
}
