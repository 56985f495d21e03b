package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.RequestOptions;
import com.sap.cloud.mobile.odata.core.Assert;
import com.sap.cloud.mobile.odata.offline.internal.ErrorCode;

/**
 * Offline-specific request options.
 */
public final class OfflineODataRequestOptions extends RequestOptions {
    /**
     * An optional HTTP request header format template for a CRUD operation.
     */
    private String customHeaderFormatTemplate;
    /**
     * Unset by default: transaction ID and upload category are null, and both flags are false.
     */
    private TransactionID transactionID;
    private boolean removeCreatedEntityAfterUpload;
    private UploadCategory uploadCategory;
    private boolean unmodifiableRequest;

    /**
     * DocumentProperty getter for customHeaderFormatTemplate
     * */
    public String getCustomHeaderFormatTemplate() {
        return this.customHeaderFormatTemplate;
    }

    /**
     * DocumentProperty setter for customHeaderFormatTemplate
     * */
    public void setCustomHeaderFormatTemplate(final String customHeaderFormatTemplate) {
        this.customHeaderFormatTemplate = customHeaderFormatTemplate;
    }

    /**
     * Whether the request is marked as unmodifiable.
     * */
    public boolean isUnmodifiableRequest() {
        return this.unmodifiableRequest;
    }

    /**
     * DocumentProperty setter for unmodifiableRequest
     * */
    public void setUnmodifiableRequest(final boolean unmodifiableRequest) {
        this.unmodifiableRequest = unmodifiableRequest;
    }

    /**
     * Whether a created entity is removed after upload.
     * */
    public boolean isRemoveCreatedEntityAfterUpload() {
        return this.removeCreatedEntityAfterUpload;
    }

    /**
     * DocumentProperty setter for removeCreatedEntityAfterUpload
     */
    public void setRemoveCreatedEntityAfterUpload(final boolean removeCreatedEntityAfterUpload) {
        this.removeCreatedEntityAfterUpload = removeCreatedEntityAfterUpload;
    }

    public TransactionID getTransactionID() {
        return this.transactionID;
    }

    public void setTransactionID(final TransactionID transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * The upload category to associate with an operation.
     * */
    public UploadCategory getUploadCategory() {
        return this.uploadCategory;
    }

    /**
     * DocumentProperty setter for uploadCategory
     */
    public void setUploadCategory(final UploadCategory uploadCategory) {
        this.uploadCategory = uploadCategory;
    }

    /**
     * Determines the transaction ID to be used in the upload queue meta data
     * */
    public static final class TransactionID {

        /**
         * Built-in transaction ID that uses the generated ID.
         */
        public static final TransactionID UseGeneratedIDForTransactionID = new TransactionID();
        /**
         * Exactly one value source per type: stringLiteral for StringLiteral, entityValue for
         * EntityValue, and neither for the generated type.
         */
        private String stringLiteral;
        private EntityValue entityValue;
        private TransactionIDType transactionIDType;

        /**
         * Private, so the shared UseGeneratedIDForTransactionID constant is the only instance of
         * the generated type.
         */
        private TransactionID() {
            this.transactionIDType = TransactionIDType.UseGeneratedIDForTransactionID;
        }

        /**
         * Creates a new instance of type TransactionID from a string literal.
         *
         * @param aStringLiteral The string literal to use for the identifier. Must not be empty or null.
         */
        public TransactionID(final String aStringLiteral) {
            // Null, empty and whitespace-only literals fail the assertion. An accepted literal is
            // stored untrimmed, so " a " keeps its spaces.
            Assert.isTrue(aStringLiteral != null && !aStringLiteral.trim().isEmpty(), ErrorCode.INVALID_STRING_TRANSACTION_ID.getMessage());
            this.stringLiteral = aStringLiteral;
            this.transactionIDType = TransactionIDType.StringLiteral;
        }

        /**
         * Creates a new instance of type TransactionID from EntityValue.
         *
         * @param aEntityValue The EntityValue to use for the identifier.
         */
        public TransactionID(final EntityValue aEntityValue) {
            this.entityValue = aEntityValue;
            this.transactionIDType = TransactionIDType.EntityValue;
        }

        /**
         * Check this before reading a value, because the getter for the unused source returns
         * null.
         */
        public TransactionIDType getTransactionIDType() {
            return this.transactionIDType;
        }

        public String getStringLiteral() {
            return this.stringLiteral;
        }

        public EntityValue getEntityValue() {
            return this.entityValue;
        }
    }

    /**
     * Represents the upload category
     * */
    public static final class UploadCategory {

        /**
         * Built-in upload category that uses the generated ID.
         */
        public static final UploadCategory useGeneratedIDForUploadCategory = new UploadCategory();
        /**
         * Same layout as TransactionID: the type tells which of the two fields holds the value.
         */
        private String stringLiteral;
        private EntityValue entityValue;
        private UploadCategoryType uploadCategoryType;

        /**
         * Private, so useGeneratedIDForUploadCategory is the only instance of the generated type.
         */
        private UploadCategory() {
            this.uploadCategoryType = UploadCategoryType.UseGeneratedIDForUploadCategory;
        }

        /**
         * Creates a new instance of type UploadCategory from a string literal.
         *
         * @param aStringLiteral The string literal to use for the identifier. Must not be empty or null.
         */
        public UploadCategory(final String aStringLiteral) {
            // Same literal rules as TransactionID, with INVALID_STRING_UPLOAD_CATEGORY as the
            // message.
            Assert.isTrue(aStringLiteral != null && !aStringLiteral.trim().isEmpty(), ErrorCode.INVALID_STRING_UPLOAD_CATEGORY.getMessage());
            this.stringLiteral = aStringLiteral;
            this.uploadCategoryType = UploadCategoryType.StringLiteral;
        }

        /**
         * Creates a new instance of type UploadCategory from EntityValue.
         *
         * @param aEntityValue The EntityValue to use for the identifier.
         */
        public UploadCategory(final EntityValue aEntityValue) {
            this.entityValue = aEntityValue;
            this.uploadCategoryType = UploadCategoryType.EntityValue;
        }

        public UploadCategoryType getUploadCategoryType() {
            return this.uploadCategoryType;
        }

        public String getStringLiteral() {
            return this.stringLiteral;
        }

        public EntityValue getEntityValue() {
            return this.entityValue;
        }
    }

    /**
     * One constant per way of building an UploadCategory. The generated constant belongs to the
     * private constructor.
     */
    public enum UploadCategoryType {
        StringLiteral, EntityValue, UseGeneratedIDForUploadCategory
    }

    /**
     * One constant per way of building a TransactionID. The generated constant belongs to the
     * private constructor.
     */
    public enum TransactionIDType {
        StringLiteral, EntityValue, UseGeneratedIDForTransactionID
    }
}
