/*
 * A read-only RequestOptions in which each getter returns the inherited value unchanged and each
 * setter rejects the call by throwing ImmutableException. An instance therefore keeps whatever
 * state RequestOptions gave it.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.Ignore;
import com.sap.cloud.mobile.odata.core.ImmutableException;

class ImmutableRequestOptions extends RequestOptions
  {
  /**
   * The getters are overridden only to call super, so their behavior is identical to the parent's.
   */
  public CancelToken getCancelToken()
    {
    return super.getCancelToken();
    }

  public boolean getPreferNoContent()
    {
    return super.getPreferNoContent();
    }

  public GlobalDateTime getRepeatabilityCreation()
    {
    return super.getRepeatabilityCreation();
    }

  public GlobalDateTime getRepeatabilityDeletion()
    {
    return super.getRepeatabilityDeletion();
    }

  public boolean getRepeatable()
    {
    return super.getRepeatable();
    }

  public String getRequestID()
    {
    return super.getRequestID();
    }

  public boolean getSendEmptyUpdate()
    {
    return super.getSendEmptyUpdate();
    }

  public UpdateMode getUpdateMode()
    {
    return super.getUpdateMode();
    }

  public void setCancelToken(final CancelToken value)
    {
    // The argument goes to Ignore only so that it counts as used; the exception is thrown for
    // every value, null included.
    Ignore.valueOf_any(value);
    throw new ImmutableException();
    }

  public void setPreferNoContent(final boolean value)
    {
    Ignore.valueOf_boolean(value);
    throw new ImmutableException();
    }

  public void setRepeatabilityCreation(final GlobalDateTime value)
    {
    Ignore.valueOf_any(value);
    throw new ImmutableException();
    }

  public void setRepeatabilityDeletion(final GlobalDateTime value)
    {
    Ignore.valueOf_any(value);
    throw new ImmutableException();
    }

  public void setRepeatable(final boolean value)
    {
    Ignore.valueOf_boolean(value);
    throw new ImmutableException();
    }

  public void setRequestID(final String value)
    {
    // The nullable-string variant of Ignore matches this setter's String argument; the call still
    // fails in every case.
    Ignore.valueOf_nullableString(value);
    throw new ImmutableException();
    }

  public void setSendEmptyUpdate(final boolean value)
    {
    Ignore.valueOf_boolean(value);
    throw new ImmutableException();
    }

  public void setUpdateMode(final UpdateMode value)
    {
    Ignore.valueOf_any(value);
    throw new ImmutableException();
    }
  }
