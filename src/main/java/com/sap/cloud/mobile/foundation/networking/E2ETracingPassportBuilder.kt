package com.sap.cloud.mobile.foundation.networking

/**
 * Passport builder of E2E Tracing
 */
class E2ETracingPassportBuilder(oldPassport: Passport? = null): PassportBuilder<E2ETracingPassportBuilder>(oldPassport) {
 /**
  * Sets the traceFlag in passport
  * @param traceflag TraceFlag
  * @return E2ETracingPassportBuilder
  */
 fun setTraceFlag(traceflag: TraceFlag) : E2ETracingPassportBuilder {
  // Each setter swaps in a copy, so a Passport already returned by build() never changes.
  passport = passport.copy(traceFlag = traceflag)
  return this
 }

 /**
  * Set the user ID field in passport
  * @param user String, ID of the user of this Application
  * @return E2ETracingPassportBuilder
  */
 fun setUserID(user: String) : E2ETracingPassportBuilder {
  // copy reruns Passport's init checks, so a userID over 32 characters throws
  // IllegalStateException here.
  passport = passport.copy(userID = user)
  return this
 }

 /**
  * Set the action field in passport
  * @param act String, ID of the action inside the application
  * @return E2ETracingPassportBuilder
  */
 fun setAction(act: String) : E2ETracingPassportBuilder {
  passport = passport.copy(action = act)
  return this
 }
}
