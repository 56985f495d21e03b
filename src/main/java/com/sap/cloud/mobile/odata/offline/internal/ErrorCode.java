/*
 * Holds the fixed table of numeric error codes and the data tied to each one: a message template,
 * an HTTP status (0 where none is set) and an authretry flag. The constants are built through the
 * single constructor, and a static block then copies the codes into a HashMap so that getByCode
 * can turn a bare int back into its constant, falling back to OKAY for numbers it does not know.
 * Both the constants and the map are fixed once class initialization finishes. The remaining
 * methods are plain getters that callers use to format text, pick a response status or read the
 * flag.
 */
package com.sap.cloud.mobile.odata.offline.internal;

import java.util.HashMap;

/**
 * Codes are negative, except OKAY at 0, and run downward from -10000 with gaps, so a value missing
 * from the sequence, such as -10002, has no constant. Messages are printf-style templates whose
 * placeholders the caller fills strictly in order. Several templates use C length modifiers such
 * as %lu and %ld for URL or JSON positions and counts, so the argument list for a constant follows
 * its own template, not a shared signature.
 */
public enum ErrorCode {
	/**
	 * OKAY is the success value and also the fallback that getByCode returns for codes without an
	 * entry. A lookup that yields OKAY therefore does not by itself prove the input was 0. Its
	 * template is just the bracketed code with a trailing space and has no placeholders.
	 */
	OKAY(0, false, 0, "[0] "),
	/**
	 * Takes a single string detail. Its status of 0 means no HTTP status is attached. For example,
	 * the detail "boom" formats to "[-10000] Debug exception: boom".
	 */
	DEBUG_EXCEPTION(-10000, false, 0, "[-10000] Debug exception: %s"),
	/**
	 * The two %s slots take the statement text first and the reason second. Unlike the connection
	 * constants just below, which carry 0, this one carries 500 (Internal Server Error).
	 */
	ERROR_EXECUTING_SQL_STMT(-10001, false, 500, "[-10001] An error occurred executing SQL statement: %s.  Reason: %s."),
	/**
	 * The first argument lands inside escaped double quotes, so the formatted text shows the
	 * connection string quoted. The second argument is the reason and is not quoted.
	 */
	ERROR_CONNECTING_TO_DB(-10005, false, 0, "[-10005] An error occurred connecting to the database using connection string \"%s\".  Reason: %s"),
	/**
	 * The template text matches ERROR_CONNECTING_TO_DB word for word. When only the text is
	 * logged, the bracketed code, -10006 versus -10005, is the one thing that tells the two apart.
	 */
	DB_NOT_FOUND(-10006, false, 0, "[-10006] An error occurred connecting to the database using connection string \"%s\".  Reason: %s"),
	/**
	 * Has no placeholders. Any arguments passed while formatting are ignored, so the text comes
	 * out unchanged.
	 */
	ERROR_LOADING_EDM_METADATA(-10010, false, 0, "[-10010] An error occurred while loading the OData metadata."),
	ERROR_LOADING_MAPPING(-10016, false, 0, "[-10016] An error occurred while loading the mapping from OData metadata to database metadata."),
	/**
	 * The URL parse constants from here on start with %lu, the position in the request URL where
	 * the problem was found, followed by any %s details. For this constant the position is the
	 * only argument. Status 400 (Bad Request) marks these as faults in the client's request.
	 */
	FATAL_PARSE_ERROR(-10021, false, 400, "[-10021] Error at URL position %lu: fatal parsing error"),
	/**
	 * Arguments run position first, then the unexpected token. With position 17 and token "eq" the
	 * text reads: [-10022] Error at URL position 17: "eq" was unexpected at this point.
	 */
	URL_SYNTAX_ERROR(-10022, false, 400, "[-10022] Error at URL position %lu: \"%s\" was unexpected at this point."),
	/**
	 * Unlike its neighbours it has no %lu slot, so no position is passed, and formatting needs no
	 * arguments at all.
	 */
	UNEXPECTED_EOI(-10023, false, 400, "[-10023] Prematurely reached the end of the request URL"),
	/**
	 * Takes three arguments in order: the position, the offending text, and the word that
	 * completes "an illegal ...". For example, 8, "abc" and "Edm.Int32" read as "abc" is an
	 * illegal Edm.Int32 at position 8.
	 */
	ILLEGAL_TYPE_VALUE(-10024, false, 400, "[-10024] Error at URL position %lu: \"%s\" is an illegal %s"),
	ILLEGAL_USE_OF_KEYWORD(-10025, false, 400, "[-10025] Error at URL position %lu: illegal use of keyword \"%s\""),
	/**
	 * Although it carries 400 like the parse errors around it, it has no position slot and takes
	 * no arguments.
	 */
	EMPTY_RESOURCE_PATH(-10026, false, 400, "[-10026] The request is invalid because there is no resource path."),
	INVALID_ENTITY_CONTAINER(-10027, false, 400, "[-10027] Error at URL position %lu: \"%s\" is an invalid entity container name"),
	/**
	 * Takes three arguments in order: the position, the set name found in the URL, and the
	 * container that was searched. Both names appear in double quotes in the output.
	 */
	INVALID_ENTITY_SET(-10028, false, 400, "[-10028] Error at URL position %lu: \"%s\" is not an entity set in entity container \"%s\""),
	/**
	 * Takes only the position. The rule it reports is that a key predicate must follow a segment
	 * that identifies a collection.
	 */
	INVALID_KEY_PREDICATE(-10029, false, 400, "[-10029] Error at URL position %lu: a key predicate can only follow a resource path which identifies a collection of entities."),
	/**
	 * Takes only the position. The rule it reports is that a key value without a name is accepted
	 * only when the entity type has exactly one key property.
	 */
	INVALID_UNNAMED_KEY_VALUE(-10030, false, 400, "[-10030] Error at URL position %lu: invalid unnamed key value appears.  Unnamed key values are only allowed for key predicates of entity types with a single key property."),
	/**
	 * The entity type is split into two %s slots joined by a literal dot, so the caller passes the
	 * namespace and the type name separately. For example, position 12 with "Sales" and "Order"
	 * renders the type as "Sales.Order".
	 */
	WRONG_NUMBER_OF_KEY_VALUES(-10031, false, 400, "[-10031] Error at URL position %lu: wrong number of key values for entity type \"%s.%s\"."),
	INVALID_KEY_PROPERTY(-10032, false, 400, "[-10032] Error at URL position %lu: \"%s\" is not a key property of entity type \"%s.%s\"."),
	/**
	 * Takes the position and the property name. It fits a predicate such as (ID=1,ID=2), where ID
	 * is named twice.
	 */
	DUPLICATE_KEY_PROPERTY(-10033, false, 400, "[-10033] Error at URL position %lu: key property \"%s\" appears more than once in the key predicate"),
	/**
	 * Takes four arguments in order: the position, the property name, the expected type and the
	 * type actually received.
	 */
	INVALID_KEY_PROPERTY_TYPE(-10034, false, 400, "[-10034] Error at URL position %lu: invalid key property type for \"%s\"; expected \"%s\", received \"%s\"."),
	/**
	 * Takes only the position. A null literal inside a key predicate leads here instead of to a
	 * type mismatch under INVALID_KEY_PROPERTY_TYPE.
	 */
	INVALID_NULL_IN_KEY_PREDICATE(-10035, false, 400, "[-10035] Error at URL position %lu: invalid null literal in a key predicate"),
	/**
	 * Takes four arguments: the position, the property name, and the namespace and type name of
	 * the owning type. The last two are joined by the dot in the template.
	 */
	INVALID_PROPERTY(-10036, false, 400, "[-10036] Error at URL position %lu: \"%s\" is not a property of \"%s.%s\"."),
	INVALID_EMPTY_PAREN(-10037, false, 400, "[-10037] Error at URL position %lu: \"()\" is invalid for this path segment."),
	INVALID_PATH_SEGMENT_AFTER_PROP(-10038, false, 400, "[-10038] Error at URL position %lu: invalid path segment following a property."),
	INVALID_PATH_SEGMENT_AFTER_ESET(-10039, false, 400, "[-10039] Error at URL position %lu: invalid path segment following an entity set."),
	/**
	 * Both parameter-binding constants carry 500. The first has no placeholders; the second takes
	 * one %s naming the kind of value being bound.
	 */
	ERROR_SETTING_NULL_PARAMETER(-10046, false, 500, "[-10046] An error occurred while setting a NULL parameter in a prepared statement"),
	ERROR_SETTING_PARAMETER(-10047, false, 500, "[-10047] An error occurred while setting a parameter with an %s value in a prepared statement"),
	/**
	 * Takes the position and the option name. Repeating an option such as $top twice in one URL
	 * fits this code.
	 */
	DUPLICATE_QUERY_OPTION(-10048, false, 400, "[-10048] Error at URL position %lu: system query option \"%s\" is used more than once in the URL"),
	/**
	 * $top has to be positive, so $top=0 fails here with -10049, while $skip only has to be
	 * non-negative, so $skip=0 passes and -10050 applies only from -1 downward.
	 */
	NOT_POSITIVE_TOP(-10049, false, 400, "[-10049] Error at URL position %lu: the value associated with $top is not positive"),
	NEGATIVE_SKIP(-10050, false, 400, "[-10050] Error at URL position %lu: the value associated with $skip is negative"),
	/**
	 * Takes only the position. An $orderby term has to end on a simple property, not on a
	 * navigation or complex step.
	 */
	ORDER_BY_MUST_END_WITH_PROPERTY(-10051, false, 400, "[-10051] Error at URL position %lu: $orderby expressions must end with a simple property"),
	/**
	 * This pair covers values above an upper bound, the opposite side of -10049 and -10050. Each
	 * takes only the position.
	 */
	TOP_TOO_LARGE(-10052, false, 400, "[-10052] Error at URL position %lu: the value associated with $top is too large"),
	SKIP_TOO_LARGE(-10053, false, 400, "[-10053] Error at URL position %lu: the value associated with $skip is too large"),
	ERROR_LOADING_DB_METADATA(-10054, false, 0, "[-10054] An error occurred while loading the database metadata."),
	/**
	 * STORE_ALREADY_OPEN and STORE_PREVIOUSLY_CLOSED carry 0. STORE_NOT_OPEN, two lines down,
	 * carries 400 even though it belongs to the same lifecycle group.
	 */
	STORE_ALREADY_OPEN(-10055, false, 0, "[-10055] Cannot open the store because it is already open."),
	STORE_PREVIOUSLY_CLOSED(-10056, false, 0, "[-10056] Cannot open the store because it has been previously closed."),
	/**
	 * There is no constant for -10057, so getByCode(-10057) returns OKAY.
	 */
	STORE_NOT_OPEN(-10058, false, 400, "[-10058] Cannot perform the requested operation because the store is not open."),
	/**
	 * Takes one %s, the reason the deploy file could not be expanded. It carries no HTTP status.
	 */
	ERROR_EXPANDING_DEPLOY_FILE(-10061, false, 0, "[-10061] An error occurred while expanding the deploy file received from the server.  Reason: %s"),
	ERROR_INITIALIZING_STORE(-10062, false, 0, "[-10062] An error occurred while initializing the store."),
	/**
	 * Takes the position and the keyword text. It is separate from ILLEGAL_USE_OF_KEYWORD
	 * (-10025), which covers a known keyword in the wrong place.
	 */
	UNSUPPORTED_KEY_WORD(-10063, false, 400, "[-10063] Error at URL position %lu: \"%s\" is not a supported keyword"),
	/**
	 * The file path goes inside double quotes. No reason slot is provided, unlike
	 * COULD_NOT_CREATE_DB below.
	 */
	UNABLE_TO_DELETE_DB(-10064, false, 0, "[-10064] The database file located at \"%s\" could not be deleted."),
	COULD_NOT_CREATE_DB(-10067, false, 0, "[-10067] Could not create the store.  Reason: %s."),
	/**
	 * Takes no position. The two arguments are the property name and the expected type name, in
	 * that order.
	 */
	INVALID_PROPERTY_VALUE_TYPE(-10069, false, 400, "[-10069] An invalid value type for property \"%s\" was provided. A \"%s\" was expected."),
	/**
	 * From here several templates spell it "URL Position" with a capital P. Code that searches
	 * message text for the phrase has to match case-insensitively to catch both spellings.
	 */
	INVALID_USE_OF_EXPAND(-10070, false, 400, "[-10070] Error at URL Position %lu: the $expand system query option can only be used when retrieving an entity set or entity type"),
	INVALID_NAVIGATION_PROPERTY(-10071, false, 400, "[-10071] Error at URL Position %lu: \"%s\" is not a navigation property of \"%s.%s\""),
	INVALID_USE_OF_SELECT(-10072, false, 400, "[-10072] Error at URL Position %lu: the $select system query option can only be used when retrieving an entity set, entity type, or complex type"),
	/**
	 * Takes four arguments: the position, the selected name, and the namespace and type name that
	 * the dot joins.
	 */
	SELECT_OF_NON_EXPANDED_ITEM(-10073, false, 400, "[-10073] Error at URL Position %lu: \"%s\" is selected but is not an expanded navigation property of \"%s.%s\""),
	FOLLOWED_PROPERTY_IN_SELECT(-10074, false, 400, "[-10074] Error at URL Position %lu: a simple property cannot be followed by a path expression in a $select clause"),
	INVALID_USE_OF_TOP(-10075, false, 400, "[-10075] Error at URL Position %lu: the $top system query option can only be used when retrieving a collection"),
	INVALID_USE_OF_SKIP(-10076, false, 400, "[-10076] Error at URL Position %lu: the $skip system query option can only be used when retrieving a collection"),
	ORDER_BY_OF_NON_EXPANDED_ITEM(-10077, false, 400, "[-10077] Error at URL Position %lu: \"%s\" appears in $orderby but is not an expanded navigation property of \"%s.%s\""),
	/**
	 * $orderby is also accepted on a single entity when $expand is present, which is wider than
	 * the collection-only rule for $top, $skip and $filter.
	 */
	INVALID_USE_OF_ORDER_BY(-10078, false, 400, "[-10078] Error at URL Position %lu: the $orderby system query option can only be used when retrieving a collection or when retrieving a single entity with an $expand"),
	/**
	 * The statement goes inside double quotes, followed by a colon and the failure detail. Like
	 * the other statement errors it carries 500.
	 */
	ERROR_PREPARING_SQL_STMT(-10080, false, 500, "[-10080] An error occurred while preparing SQL statement \"%s\": %s"),
	/**
	 * Takes one argument, the statement text. It reports executing a statement that was never
	 * prepared, as opposed to the preparation failure in -10080.
	 */
	ERROR_STMT_NOT_PREPARED(-10081, false, 500, "[-10081] An error occurred while attempting to execute the following SQL statement which was not prepared: \"%s\""),
	INVALID_USE_OF_FILTER(-10082, false, 400, "[-10082] Error at URL Position %lu: the $filter system query option can only be used when retrieving a collection"),
	/**
	 * Takes no position, unlike the other $filter checks around it. It is raised on the result
	 * type of the whole expression.
	 */
	FILTER_MUST_BE_BOOLEAN(-10083, false, 400, "[-10083] The $filter system query option must evaluate to a boolean value"),
	INVALID_ARITHMETIC_TYPE(-10084, false, 400, "[-10084] Error at URL Position %lu: \"%s\" is not an arithmetic type"),
	/**
	 * Takes no position. The two EDM type names are quoted in the order given.
	 */
	TYPES_NOT_PROMOTABLE(-10085, false, 400, "[-10085] There is no automatic promotion of EDM types \"%s\" and \"%s\""),
	/**
	 * Takes the position plus free-form detail text, so the whole explanation travels in the
	 * single %s.
	 */
	GENERIC_FILTER_ERROR(-10086, false, 400, "[-10086] Error at URL Position %lu: %s"),
	/**
	 * Takes the position and two EDM type names. It differs from TYPES_NOT_PROMOTABLE in that it
	 * is tied to a URL position.
	 */
	TYPES_NOT_COMPARABLE(-10087, false, 400, "[-10087] Error at URL Position %lu: EDM types \"%s\" and \"%s\" are not comparable"),
	/**
	 * The %s is the operator text. Booleans can be compared for equality elsewhere, but this code
	 * covers operators that do not apply to them.
	 */
	BOOLEAN_RELATION_OP_ERROR(-10088, false, 400, "[-10088] Error at URL Position %lu: Edm.Boolean types are not comparable using operator \"%s\""),
	INVALID_BOOLEAN_TYPE(-10089, false, 400, "[-10089] Error at URL Position %lu: \"%s\" is not a boolean type"),
	INVALID_EDM_TYPE_NAME(-10090, false, 400, "[-10090] \"%s\" is not a valid EDM type"),
	UNSUPPORTED_METHOD_CALL(-10091, false, 400, "[-10091] Error at URL Position %lu: \"%s\" is not a supported method"),
	UNKNOWN_METHOD_CALL(-10092, false, 400, "[-10092] Error at URL Position %lu: \"%s\" is an unknown method call"),
	INVALID_PARAMETER_TYPE(-10093, false, 400, "[-10093] Error at URL Position %lu: expected a parameter that evaluates to \"%s\""),
	/**
	 * Both numeric slots use %lu: the first is the position, the second the argument count. For
	 * example, 20, "substring" and 5 render as method "substring" does not take 5 parameters at
	 * position 20.
	 */
	INVALID_PARAMETER_COUNT(-10094, false, 400, "[-10094] Error at URL Position %lu: method \"%s\" does not take %lu parameters"),
	CAST_TO_BOOLEAN(-10095, false, 400, "[-10095] Error at URL Position %lu: cast to Edm.Boolean is not supported"),
	INVALID_MEMBER_EXPRESSION_END(-10096, false, 400, "[-10096] Error at URL Position %lu: a member expression in $filter must end with a simple property"),
	/**
	 * Takes four arguments: the position, the navigation property name, and the namespace and type
	 * name of its owner. It fits a navigation whose far end holds many entities.
	 */
	INVALID_NAV_PROP_MULTIPLICITY(-10097, false, 400, "[-10097] Error at URL Position %lu: navigation property \"%s\" of \"%s.%s\" cannot be used as a member expression in $filter because its end cardinality is *"),
	INVALID_CAST_EDM_TYPE(-10098, false, 400, "[-10098] Error at URL Position %lu: \"%s\" is an invalid EDM type"),
	INVALID_PATH_SEGMENT_AFTER_CTYPE(-10099, false, 400, "[-10099] Error at URL position %lu: invalid path segment following a complex type property"),
	INVALID_PATH_SEGMENT_AFTER_ETYPE(-10100, false, 400, "[-10100] Error at URL position %lu: invalid path segment following an entity type"),
	/**
	 * Metadata and service document failures carry 500, since the request itself is well formed.
	 */
	NO_METADATA_DOC(-10101, false, 500, "[-10101] The metadata document could not be loaded"),
	INVALID_BINARY_OP_OPERAND_TYPE(-10102, false, 400, "[-10102] Error at URL Position %lu: the $filter system query option can only be used when retrieving a collection"),
	/**
	 * Carries 400 and takes no arguments. It is raised when a create would repeat the key of an
	 * entity that already exists.
	 */
	SPECIFIED_ENTITY_KEY_EXISTS(-10103, false, 400, "[-10103] The specified key for the new entity is a duplicate of an existing entity."),
	/**
	 * The reason slot holds the database's failure text. It carries 500 like the other commit and
	 * generation errors nearby.
	 */
	ERROR_COMMITTING_DB_TRANSACTION(-10104, false, 500, "[-10104] An error occurred while committing a database transaction.  Reason: %s"),
	ERROR_GENERATING_ENTITY_ID(-10105, false, 500, "[-10105] An error occurred while generating a local entity id value."),
	INVALID_LINK_ADDRESS(-10106, false, 400, "[-10106] Invalid link address: \"%s\"."),
	/**
	 * Carries 404 (Not Found). This family of "does not exist" constants uses 404 rather than 400.
	 */
	ERROR_UPDATE_ENTITY_NOT_EXIST(-10107, false, 404, "[-10107] The update entity request failed because the provided entity does not exist."),
	INVALID_ENTITY_URL(-10108, false, 400, "[-10108] Error at URL Position %lu: this is not a valid entity type instance URL."),
	ERROR_UPDATE_STREAM_NOT_EXIST(-10109, false, 404, "[-10109] The update media stream request failed because the provided media stream does not exist."),
	NO_SERVICE_DOC(-10110, false, 500, "[-10110] The service document could not be loaded"),
	FATAL_INTERNAL_ERROR(-10111, false, 500, "[-10111] A fatal internal error has occurred"),
	/**
	 * There is no constant for -10112, so getByCode(-10112) returns OKAY. The INVALID_PATH_FOR_*
	 * constants that follow each name the resource kind a given operation needs, and they take no
	 * arguments.
	 */
	INVALID_PATH_FOR_CREATE_ENTITY(-10113, false, 400, "[-10113] The resource path for a create entity request must address an entity set"),
	INVALID_PATH_FOR_MODIFY_ENTITY(-10114, false, 400, "[-10114] The resource path for a modify entity request must address an entity type instance"),
	INVALID_PATH_FOR_MODIFY_LINK(-10115, false, 400, "[-10115] The resource path for a modify links request must address the link between two entity type instances"),
	INVALID_PATH_FOR_MODIFY_LINKS(-10116, false, 400, "[-10116] The resource path for a create link request must address a navigation property that refers to an entity set"),
	INVALID_PATH_FOR_MODIFY_PROPERTY(-10117, false, 400, "[-10117] The resource path for a modify property request must address a property of an entity type instance"),
	INVALID_PATH_FOR_MODIFY_VALUE(-10118, false, 400, "[-10118] The resource path for a modify property value request must address the value of an entity type instance property"),
	ERROR_UPDATE_ENTITY_WRONG_TYPE(-10119, false, 400, "[-10119] The modify entity request failed because the provided entity was not the right type for the entity set"),
	/**
	 * Takes four %s slots: namespace and type of the expected entity, then namespace and type of
	 * the provided one, each pair joined by a dot.
	 */
	ERROR_ADDING_LINK_WRONG_TYPE(-10120, false, 400, "[-10120] The update link request failed because an entity of type \"%s.%s\" was expected but an entity of type \"%s.%s\" was provided"),
	/**
	 * One code covers both query option spellings, $inlinecount and $count. The constants for
	 * -10121 to -10123 are absent, so those lookups return OKAY.
	 */
	INVALID_USE_OF_INLINECOUNT(-10124, false, 400, "[-10124] Error at URL Position %lu: the $inlinecount/$count system query option can only be used when retrieving a collection"),
	/**
	 * Carries 400. The delete is refused because another instance depends on the entity being
	 * deleted.
	 */
	CANNOT_DELETE_PRIMARY_ENTITY(-10125, false, 400, "[-10125] Cannot delete this entity instance.  Another entity instance depends on it."),
	ERROR_GENERATING_ETAG(-10127, false, 500, "[-10127] An error occurred while generating an ETag value."),
	/**
	 * Carries 412 (Precondition Failed), the standard HTTP status for a failed conditional request
	 * such as an If-Match ETag mismatch.
	 */
	ERROR_ETAGS_DIFFER(-10128, false, 412, "[-10128] The request on an entity failed because its etag did not match the request's conditions."),
	/**
	 * Both link-endpoint constants carry 404. Source and target are told apart only by code:
	 * -10129 for the source, -10130 for the linked entity.
	 */
	LINK_SOURCE_NOT_EXIST(-10129, false, 404, "[-10129] The modify link request failed because the source entity does not exist."),
	LINK_LINKED_NOT_EXIST(-10130, false, 404, "[-10130] The modify link request failed because the linked entity does not exist."),
	/**
	 * Carries 400 and takes no arguments. The change would leave more or fewer related entities
	 * than the relationship's cardinality allows.
	 */
	MODIFY_LINK_VIOLATES_CARDINALITY(-10131, false, 400, "[-10131] A modify link request failed because the modification violated the cardinality of the relationship"),
	/**
	 * Download-subset and defining-query configuration errors carry 0, because they arise when
	 * setting up the store rather than from a request.
	 */
	INVALID_DOWNLOAD_SUBSET(-10132, false, 0, "[-10132] The provided download subset string is invalid"),
	DEFINING_QUERY_NOT_FOUND(-10133, false, 0, "[-10133] A defining query with name \"%s\" does not exist"),
	INVALID_DEFINING_QUERY(-10134, false, 0, "[-10134] An invalid defining query was provided. Request name: \"%s\". Request value: \"%s\""),
	/**
	 * The maximum length is passed through %s, not %d, so it can be given as a number or as text.
	 * For example, a limit of 10 and the name "ordersFromLastYear" fill the two slots in that
	 * order.
	 */
	DEFINING_QUERY_NAME_TOO_LONG(-10135, false, 0, "[-10135] A name provided for a defining query exceeded the maximum allowable length of %s: \"%s\""),
	INVALID_ENTITY_EXISTS_PARAMETER(-10136, false, 400, "[-10136] Error at URL Position %lu: sap.entityexists expects a member expression which consists of navigation properties"),
	/**
	 * The store-open validation constants from here to MISSING_STORE_PATH all carry 0 and take no
	 * arguments.
	 */
	SHIM_STORE_OPTIONS_NOT_PROVIDED(-10137, false, 0, "[-10137] Error opening the store. No store options were provided."),
	MISSING_SERVICE_ROOT(-10138, false, 0, "[-10138] Error opening the store. No service root was provided."),
	INVALID_PAGE_SIZE(-10139, false, 0, "[-10139] Error opening the store. The page size is not valid."),
	MISSING_ML_STREAM_PARMS(-10140, false, 0, "[-10140] Error opening the store. No MobiLink stream parameters were provided."),
	/**
	 * Username and password are checked as a pair. A password given without a username leads to
	 * -10141, and a username without a password leads to -10142.
	 */
	MISSING_USERNAME(-10141, false, 0, "[-10141] Error opening the store. A password was provided without also providing a username."),
	MISSING_PASSWORD(-10142, false, 0, "[-10142] Error opening the store. A username was provided without also providing a password."),
	MISSING_STORE_NAME(-10143, false, 0, "[-10143] Error opening the store. No store name was provided."),
	MISSING_STORE_PATH(-10144, false, 0, "[-10144] Error opening the store. No store path was provided."),
	/**
	 * Request-shape errors carry 400. REQUEST_TYPE_NOT_SUPPORTED on the next line uses 501 (Not
	 * Implemented) instead, because the request is valid but the operation is not available.
	 */
	SHIM_MISSING_REQUEST(-10145, false, 400, "[-10145] The request was not provided."),
	REQUEST_TYPE_NOT_SUPPORTED(-10146, false, 501, "[-10146] This type of request is not supported."),
	MISSING_PAYLOAD(-10147, false, 400, "[-10147] The modification request payload is missing."),
	INVALID_PAYLOAD_TYPE(-10148, false, 400, "[-10148] The provided payload is invalid or not supported for a modification request."),
	DROP_DB_NOT_FOUND(-10149, false, 0, "[-10149] The store could not be dropped because it was not found."),
	COULD_NOT_DROP_DB(-10150, false, 0, "[-10150] Could not drop the store.  Reason: %s."),
	ERROR_COMPUTING_BASIC_AUTH(-10151, false, 0, "[-10151] An error occurred while computing the basic authentication http header"),
	INVALID_USE_OF_SKIP_TOKEN(-10152, false, 400, "[-10152] Error at URL Position %lu: the $skiptoken system query option can only be used when retrieving a collection"),
	INVALID_SKIP_WITH_SKIP_TOKEN(-10153, false, 400, "[-10153] Error at URL Position %lu: $skip cannot be used with $skiptoken"),
	/**
	 * Takes only the position. The number of $skiptoken items has to equal the number the key
	 * layout expects.
	 */
	INVALID_SKIP_TOKEN_ITEM_COUNT(-10154, false, 400, "[-10154] Error at URL Position %lu: the number of items in the $skiptoken list does not match what is expected"),
	/**
	 * Takes the position, the expected EDM type and the received EDM type, in that order.
	 */
	INVALID_SKIP_TOKEN_ITEM_TYPE(-10155, false, 400, "[-10155] Error at URL Position %lu: invalid EDM type of a $skiptoken item; expected \"%s\" but received \"%s\""),
	/**
	 * The header name and value each go inside double quotes, name first.
	 */
	INVALID_CUSTOM_HEADER(-10156, false, 400, "[-10156] An invalid custom header was provided. Header name: \"%s\". Header value: \"%s\""),
	SHIM_ALLOCATE_PROPS_ENT_MISSING(-10157, false, 500, "[-10157] Could not allocate entity properties because an entity was not provided"),
	INVALID_ENTITY_TYPE(-10158, false, 0, "[-10158] \"%s\" is an invalid entity type"),
	MULTI_ENTITIES_HAVE_SAME_KEY(-10159, false, 400, "[-10159] Multiple entities have the same key.  Use a local key to disambiguate."),
	ERROR_UPLOADING_REQUEST_QUEUE(-10160, false, 0, "[-10160] An error occurred while uploading the queued requests"),
	ERROR_UPLOAD_ALREADY_IN_PROGRESS(-10161, false, 0, "[-10161] Another thread is already uploading the request queue."),
	/**
	 * Both permission constants carry 405 (Method Not Allowed). This one takes two quoted %s slots
	 * joined by a dot, for the container and the set name.
	 */
	ADD_TO_ENTITY_SET_DENIED(-10162, false, 405, "[-10162] Permission to insert an entity in entity set \"%s\".\"%s\" denied."),
	UPDATE_ENTITY_DENIED(-10163, false, 405, "[-10163] Permission to update \"%s\" denied."),
	ERROR_EXECUTING_REQUEST(-10164, false, 500, "[-10164] An error occurred while executing a request."),
	METHOD_NOT_PROVIDED(-10165, false, 400, "[-10165] The request method was not provided"),
	INVALID_PATH_FOR_METHOD(-10166, false, 400, "[-10166] Invalid resource path for a %s request"),
	WRONG_REQUEST_PAYLOAD(-10167, false, 400, "[-10167] The wrong type of payload was supplied for this request"),
	/**
	 * The batch-structure constants up to INVALID_CHANGESET_OBJECT carry 400 and take no
	 * arguments. Outside a changeset only reads are allowed, and inside one, reads lead to
	 * READ_IN_CHANGESET (-10181).
	 */
	BATCH_QUERY_OPERATION_EXPECTED(-10168, false, 400, "[-10168] The batch request failed because a non-read request was found outside of a changeset."),
	EMPTY_BATCH(-10169, false, 400, "[-10169] The batch request failed because it does not contain any query operations or changesets."),
	EMPTY_CHANGESET(-10170, false, 400, "[-10170] The batch request failed because it contains an empty change set."),
	INVALID_BATCH_OBJECT(-10171, false, 400, "[-10171] The batch request failed because it contains unrecognized batch items."),
	INVALID_CHANGESET_OBJECT(-10172, false, 400, "[-10172] The batch request failed because a changeset contains unrecognized items."),
	INVALID_CUSTOM_COOKIE(-10173, false, 0, "[-10173] An invalid custom cookie was provided. Cookie name: \"%s\". Cookie value: \"%s\""),
	MISSING_HOST(-10174, false, 0, "[-10174] Error opening the store. No host was provided."),
	INVALID_PORT(-10175, false, 0, "[-10175] Error opening the store. An invalid port was provided."),
	/**
	 * Identity certificate and identity password are checked as a pair, like username and
	 * password. IDENTITY_OVER_HTTP and CERTIFICATE_OVER_HTTP reject certificate options when HTTPS
	 * is off.
	 */
	MISSING_IDENTITY_PASSWORD(-10176, false, 0, "[-10176] Error opening the store. An identity certificate was provided without also providing an identity password."),
	MISSING_IDENTITY_FILE(-10177, false, 0, "[-10177] Error opening the store. An identity password was provided without also providing an identity file."),
	IDENTITY_OVER_HTTP(-10178, false, 0, "[-10178] Error opening the store. An identity certificate cannot be used without enabling Https."),
	CERTIFICATE_OVER_HTTP(-10179, false, 0, "[-10179] Error opening the store. A trusted certificate cannot be used without enabling Https."),
	/**
	 * There is no constant for -10180, so getByCode(-10180) returns OKAY.
	 */
	READ_IN_CHANGESET(-10181, false, 400, "[-10181] The batch request failed because it contains a read request within a changeset."),
	INVALID_MAX_PAGE_SIZE(-10182, false, 400, "[-10182] \"%s\" is an invalid max page size specified in the Prefer header."),
	CANNOT_UPDATE_KEY_PROPERTY(-10183, false, 400, "[-10183] The modify property request failed because a key property \"%s\" cannot be updated."),
	NULLIFYING_NON_NULL_PROPERTY(-10184, false, 400, "[-10184] Property \"%s\" cannot be set to null because it is not nullable."),
	INVALID_GUID_VALUE(-10185, false, 400, "[-10185] The property value \"%s\" is not a valid GUID."),
	/**
	 * Carries 0 and takes no arguments. A store written by newer software is rejected, while an
	 * older store goes through upgrading, whose failure is -10187.
	 */
	STORE_VERSION_TOO_NEW(-10186, false, 0, "[-10186] This store cannot be opened because it was created by a newer version of the software."),
	ERROR_UPGRADING_STORE_VERSION(-10187, false, 0, "[-10187] An error occurred while upgrading the store to the current version."),
	NO_ESET_OR_ETYPE_FOR_URL(-10188, false, 400, "[-10188] The provided URL \"%s\" does not resolve to an entity set or entity type"),
	/**
	 * Takes a single %ld holding a system-specific error number, which makes it one of the few
	 * templates with a numeric rather than text argument.
	 */
	UNABLE_TO_MOVE_TO_NEW_DB(-10189, false, 0, "[-10189] An error occurred while moving to a new database.  System specific error code: %ld"),
	REPLACE_DB_FAILED(-10190, false, 0, "[-10190] Replacing the database failed."),
	/**
	 * Takes no arguments. The root must carry an http or https scheme and a host.
	 */
	SERVICE_ROOT_NOT_ABSOLUTE(-10191, false, 0, "[-10191] The service root must be an absolute HTTP or HTTPS URL."),
	REQUEST_MODE_MISSING(-10192, false, 400, "[-10192] The request mode is missing."),
	ERROR_DELETE_LINK_NOT_EXIST(-10193, false, 404, "[-10193] The delete link request failed because no link exists between the provided entities."),
	INVALID_ENTITY_SET_WITH_IS_LOCAL(-10194, false, 400, "[-10194] Error at URL Position %lu: sap.islocal cannot be used with entity set \"%s.%s\" because it cannot contain local entities"),
	ANDROID_CONTEXT_NOT_PROVIDED(-10195, false, 0, "[-10195] The Android Context object was not provided"),
	SHIM_UNKNOWN_REQUEST_OBJECT(-10196, false, 400, "[-10196] The provided request object is of an unknown type."),
	/**
	 * Takes three quoted %s slots: the producer's code, its error message and its inner error, in
	 * that order.
	 */
	PRODUCER_ERROR(-10197, false, 0, "[-10197] A request failed against the backend OData producer - code: \"%s\", error: \"%s\", inner error: \"%s\""),
	RESOURCE_NOT_FOUND(-10198, false, 404, "[-10198] The requested resource could not be found."),
	/**
	 * The two store-callback constants differ only by platform wording and code, -10199 and
	 * -10200. Both carry 0.
	 */
	IOS_SHIM_MISSING_STORE_DELEGATE(-10199, false, 0, "[-10199] Cannot open the store. The store delegate was not set."),
	JAVA_SHIM_MISSING_STORE_DELEGATE(-10200, false, 0, "[-10200] Cannot open the store. The store listener was not set."),
	/**
	 * Carries 400. The message itself directs callers to PATCH, which is accepted when a key
	 * property is not yet resolved.
	 */
	CANNOT_PUT_LOCAL_ENTITY(-10201, false, 400, "[-10201] Cannot perform a PUT against an entity with an unresolved key property. Use PATCH instead"),
	DROP_DB_IN_USE(-10202, false, 0, "[-10202] The store could not be dropped. Ensure that the store is closed."),
	NOT_GLOBAL_INIT(-10203, false, 0, "[-10203] The operation could not be performed because the library has not been globally initialized."),
	/**
	 * The constants for -10204 to -10208 and -10210 are absent, so those lookups return OKAY.
	 */
	ANDROID_CERT_STORE_ERROR(-10209, false, 500, "[-10209] There was an error opening the Android certificate store: %s"),
	REQUEST_FAILED_SEE_RESPONSE(-10211, false, 0, "[-10211] The request failed. See the response payload for more details."),
	/**
	 * Both deep-insert constants carry 501, marking an operation that is not available rather than
	 * a malformed request.
	 */
	DEEP_INSERTS_NOT_SUPPORTED(-10212, false, 501, "[-10212] Deep inserts are not supported with this Offline Store."),
	DEEP_INSERT_TO_ENTITY_SET(-10213, false, 501, "[-10213] Deep inserts to entity sets are not supported"),
	/**
	 * Carries 0. It reports that repeated consecutive downloads led the store to close itself.
	 */
	TOO_MANY_SYSTEM_DOWNLOADS(-10214, false, 0, "[-10214] The Offline Store has been requested to perform a download too many times consecutively from the server.  The Offline Store is being closed automatically."),
	/**
	 * The media stream registration constants through REQUEST_FOR_MEDIA_STREAM_EXISTS mostly carry
	 * 0, because they concern registration on the store; the payload checks at -10221 to -10224
	 * carry 400 or 500.
	 */
	MEDIA_STREAMS_NOT_SUPPORTED(-10215, false, 501, "[-10215] Media streams are not supported by the current offline store or the server it is communicating with."),
	GENERATED_URL_FOR_STREAM_REQUEST(-10216, false, 0, "[-10216] \"%s\" is a generated URL and cannot be used to register a media stream request."),
	INVALID_STREAM_URL(-10217, false, 0, "[-10217] \"%s\" is not a media entity.  A URL that references a media entity is required when registering a media stream request."),
	NON_MEDIA_ENTITY_IN_STREAM_REQUEST(-10218, false, 0, "[-10218] \"%s.%s\" is not a media entity and therefore cannot be used to register a media stream request."),
	NO_STREAM_REQUEST(-10219, false, 0, "[-10219] \"%s\" is not a media stream request and therefore cannot be unregistered."),
	EXPAND_IN_STREAM_URL(-10220, false, 0, "[-10220] \"%s\" contains an $expand system query option and therefore cannot be registered."),
	STREAMING_TO_INVALID_URL(-10221, false, 400, "[-10221] The provided URL is not valid for modifying a media stream."),
	/**
	 * An input stream and a content type are both required in a media stream payload. A missing
	 * input stream leads to -10222 and a missing content type to -10223.
	 */
	NO_INPUTSTREAM_IN_MEDIA_RESOURCE(-10222, false, 400, "[-10222] No input stream was provided in the media stream payload."),
	NO_CONTENT_TYPE_IN_MEDIA_RESOURCE(-10223, false, 400, "[-10223] No content type was provided in the media stream payload."),
	ERROR_READING_FROM_INPUTSTREAM(-10224, false, 500, "[-10224] Failed to read data from the input stream provided in the media stream payload: \"%s\"."),
	MEDIA_STREAM_ALREADY_AVAILABLE(-10225, false, 0, "[-10225] The media stream for \"%s\" is already available in the offline store."),
	MEDIA_ENTITY_DOES_NOT_EXIST(-10226, false, 0, "[-10226] \"%s\" does not exist and therefore cannot be used to register a media stream request."),
	REQUEST_EXISTS(-10227, false, 0, "[-10227] A request with name \"%s\" already exists."),
	READING_STREAM_IN_BATCH(-10228, false, 501, "[-10228] Reading a media stream in a batch request is not supported."),
	INVALID_STREAM_REQUEST_NAME(-10229, false, 0, "[-10229] An empty or null media stream request name was provided."),
	/**
	 * Mirrors DEFINING_QUERY_NAME_TOO_LONG: the limit comes first through %s, then the rejected
	 * name.
	 */
	STREAM_REQUEST_NAME_TOO_LONG(-10230, false, 0, "[-10230] A name provided for a media stream request exceeded the maximum allowable length of %s: \"%s\""),
	ANDROID_STREAM_LISTENER_MISSING(-10231, false, 0, "[-10231] No listener was provided for a call to read a media stream."),
	WRONG_METHOD_FOR_STREAM_READ(-10232, false, 400, "[-10232] Media streams cannot be read using this method."),
	WRONG_METHOD_FOR_NON_STREAM_READ(-10233, false, 400, "[-10233] Only media streams can be read using this method."),
	REQUEST_FOR_MEDIA_STREAM_EXISTS(-10234, false, 0, "[-10234] A registered media stream request already exists for \"%s\"."),
	UPDATE_BINDING_TO_ENTITY_SET(-10235, false, 400, "[-10235] Updating a link using entity bindings cannot target an entity set."),
	INVALID_ENTITY_SET_WITH_IS_ERROR(-10236, false, 400, "[-10236] Error at URL Position %lu: sap.iserror cannot be used with entity set \"%s.%s\" because it cannot contain entities in an error state"),
	VALUE_EXCEEDS_MAX_LENGTH_FACET(-10237, false, 400, "[-10237] The length of the value provided for property \"%s\" exceeds the maximum length specified in the metadata."),
	/**
	 * Both page-size constants carry 500. The first is tied to a modification; the second covers
	 * any request.
	 */
	MODIFY_ROW_EXCEEDS_PAGE_SIZE(-10238, false, 500, "[-10238] The modification request failed because the entity data exceeds the database page size"),
	ROW_EXCEEDS_PAGE_SIZE(-10239, false, 500, "[-10239] The request failed because the data exceeds the database page size"),
	/**
	 * Takes the kind of value first, then the reason, for example "Edm.Decimal" and "overflow".
	 */
	ERROR_RETRIEVING_VALUE(-10240, false, 500, "[-10240] Error retrieving %s value.  Reason: %s."),
	INVALID_QUERY_FOR_ARCHIVE_ENTITY(-10241, false, 400, "[-10241] Error at URL position %lu: Invalid path for accessing an entity through the Error Archive"),
	INVALID_STORE_NAME(-10242, false, 0, "[-10242] Error opening the store. Invalid store name was provided."),
	INVALID_STORE_PATH(-10243, false, 0, "[-10243] Error opening the store. Invalid store path was provided."),
	INVALID_STORE_ENCRYPTION_KEY(-10244, false, 0, "[-10244] Error opening the store. Invalid store encryption key was provided."),
	UNSUPPORTED_STREAM_IN_DEEP_INSERT(-10245, false, 501, "[-10245] Creating a media stream in a deep insert is not supported."),
	MODIFYING_STREAM_IN_BATCH(-10246, false, 501, "[-10246] Modifying a media stream in a batch request is not supported."),
	DEFINING_QUERY_CHANGED(-10247, false, 0, "[-10247] The defining query \"%s\" does not match the ones used when the store was created."),
	SERVICE_ROOT_CHANGED(-10248, false, 0, "[-10248] The provided service root does not match the one used when the store was created."),
	NON_NSSTRING_CUSTOM_HEADER(-10249, false, 0, "[-10249] Only custom header/cookie values that are of type NSString are supported."),
	NOT_HANDLE_COMPLEX_TYPE_PROPERTY(-10250, false, 501, "[-10250] Reading complex type directly is not supported."),
	NOT_HANDLE_UNKNOWN_TYPE(-10251, false, 500, "[-10251] Unknown \"%s\" response type."),
	ERROR_ENCODING_JSON(-10252, false, 500, "[-10252] An error occurred while generating the JSON body."),
	NO_ESET_FOR_ETYPE(-10253, false, 0, "[-10253] No entity set could be found for entity type \"%s.%s\"."),
	AMBIGUOUS_ESET_FOR_ETYPE(-10254, false, 0, "[-10254] The entity set for entity type \"%s.%s\" is ambiguous.  Please specify the entity set explicitly."),
	REGISTER_NON_STREAM_REQUEST(-10255, false, 0, "[-10255] \"%@\" is not a media stream request and therefore cannot be registered."),
	INVALID_STORE_PATH_SCP(-10256, false, 0, "[-10256] An invalid store path was provided.  The store path must be a file URL identifying a directory."),
	INVALID_PAGE_SIZE_SCP(-10257, false, 0, "[-10257] The pageSize parameter must be greater than 0 if specified."),
	/**
	 * Takes four %s slots: the value, the property name, and the namespace and type name of the
	 * owning entity type.
	 */
	INVALID_VALUE(-10259, false, 400, "[-10259] \"%s\" is an invalid value for property \"%s\" of entity type \"%s.%s\""),
	DATA_TYPE_NOT_SUPPORTED_SCP(-10260, false, 501, "[-10260] SAP OData data type: \"%s\" is currently not supported in Offline OData API."),
	EDMTYPE_NOT_SUPPORTED_SWIFT(-10261, false, 500, "[-10261] Offline OData Edm data type: \"%s\" is currently not supported."),
	NO_READ_EDIT_LINK_FOR_DOWNLOADSTREAM(-10262, false, 400, "[-10262] A read link or edit link is required for method downloadStream."),
	NO_EDIT_LINK_FOR_UPLOADSTREAM(-10263, false, 400, "[-10263] An edit link is required for method uploadStream."),
	INVALID_STREAM_TYPE_FOR_UPLOADSTREAM(-10264, false, 400, "[-10264] The content stream passed to method uploadStream must be a ByteStream or a CharStream."),
	MANDATORY_COOKIES_NOT_AVAILABLE(-10265, false, 0, "[-10265] Mandatory cookies are not available."),
	INVALID_SYSTEM_QUERY_OPTION(-10266, false, 400, "[-10266] Error at URL position %lu: \"%s\" is not a valid system query option."),
	NO_TARGET_ENTITY_FOR_DELETE_LINK(-10267, false, 400, "[-10267] The target entity must be specified for a delete link operation when the end cardinality of the relationship is *."),
	UNABLE_TO_DETERMINE_URL(-10268, false, 400, "[-10268] Unable to determine the URL for the operation."),
	/**
	 * Takes the value as %s, then precision and scale as two %ld. For example, "123.456" with 5
	 * and 2 reports that the value is invalid for precision 5 and scale 2.
	 */
	INVALID_EDM_DECIMAL(-10269, false, 400, "[-10269] \"%s\" is an invalid Edm.Decimal with precision %ld and scale %ld"),
	DUPLICATED_NESTED_LAMBDA_VARIABLE(-10270, false, 400, "[-10270] Error at URL Position %lu: the lambda variable, \"%s\", is nested with a lambda operator that uses the same lambda variable name"),
	INVALID_LAMBDA_NAV_PATH(-10271, false, 400, "[-10271] Error at URL Position %lu: the navigation path that prepends a lambda operator must identify a collection"),
	NON_BOOLEAN_LAMBDA_EXPRESSION(-10272, false, 400, "[-10272] Error at URL Position %lu: the lambda expression does not evaluate to a boolean value"),
	INVALID_LAMBDA_VARIABLE_USE(-10273, false, 400, "[-10273] Error at URL Position %lu: a lambda variable must prefix a member expression"),
	/**
	 * JSON parse errors take a position within the JSON body, using the same %lu-first layout as
	 * the URL parse errors.
	 */
	JSON_SYNTAX_ERROR(-10274, false, 400, "[-10274] Error at JSON position %lu: \"%s\" was unexpected at this point."),
	FIXING_REQUEST_NOT_SUPPORTED(-10275, false, 400, "[-10275] Fixing the target request is not supported by this version."),
	HTTP_HEADER_NOT_SUPPORTED(-10276, false, 400, "[-10276] HTTP header \"%s\" is not supported by this version."),
	READING_REQ_ENTITY_NOT_SUPPORTED(-10277, false, 400, "[-10277] Reading request entity is not supported by this version."),
	INVALID_COMPLEX_TYPE(-10278, false, 0, "[-10278] \"%s\" is an invalid complex type"),
	INVALID_USE_OF_REMOVE_AFTER_UPLOAD(-10279, false, 400, "[-10279] The header OfflineOData.RemoveAfterUpload can only be used with requests that create a new entity or media stream."),
	REMOVE_AFTER_UPLOAD_NOT_SUPPORTED(-10280, false, 400, "[-10280] Cannot perform the requested operation because the header OfflineOData.RemoveAfterUpload was specified but is not supported."),
	INVALID_BIND_ON_PRINCIPAL_ENTITY(-10281, false, 400, "[-10281] Invalid bind operation performed on the principal entity \"%s.%s\" using navigation property \"%s\".  Since the OData backend does not support bind operations, put the bind operation on the dependent entity so its dependent properties can be updated to create the relationship in the backend."),
	/**
	 * The OfflineOData.HeaderFormat family: -10283 takes the header value and a detail string, and
	 * -10284 to -10287 each cover one specific way the value can be wrong. There is no constant
	 * for -10282.
	 */
	INVALID_HEADER_FORMAT(-10283, false, 400, "[-10283] The value of the OfflineOData.HeaderFormat, \"%s\", is invalid: %s"),
	INVALID_HEADER_FORMAT_NOT_KEY(-10284, false, 400, "[-10284] \"%s\" is not a key property of \"%s.%s\""),
	INVALID_HEADER_FORMAT_ENTITY_NOT_FOUND(-10285, false, 400, "[-10285] \"%s\" does not exist"),
	INVALID_HEADER_FORMAT_NOT_ENTITY(-10286, false, 400, "[-10286] \"%s\" does not refer to an entity"),
	INVALID_HEADER_FORMAT_FORMAT(-10287, false, 400, "[-10287] The value of the OfflineOData.HeaderFormat, \"%s\", is not formatted correctly"),
	/**
	 * Takes four %s: namespace, type name, navigation property and the key property that would
	 * change. There is no constant for -10288.
	 */
	FAIL_TO_UPDATE_RELATIONSHIP(-10289, false, 400, "[-10289] Failed to update relationship of entity type \"%s.%s\" using navigation property \"%s\", because the operation would update the dependent entity key property \"%s\" which isn't allowed."),
	FAIL_TO_REMOVE_RELATIONSHIP(-10290, false, 400, "[-10290] Failed to remove a relationship of entity type \"%s.%s\" using navigation property \"%s\", because the operation would nullify a non-nullable property \"%s\" which isn't allowed."),
	/**
	 * Passes the HTTP status code through %s rather than %d, followed by the response body.
	 */
	GET_AUTH_STREAM_PARMS_FAILURE(-10291, false, 0, "[-10291] Communication with the server failed with HTTP status code: %s, response body: %s"),
	FAILED_TO_CONNECT_TO_SERVER(-10292, false, 0, "[-10292] Failed to establish a socket connection to the server. Error description: %s"),
	DELETING_ERROR_ARCHIVE_IN_BATCH(-10293, false, 501, "[-10293] Deleting from the ErrorArchive in a batch request is not supported."),
	ERROR_DELETE_ENTITY_NOT_EXIST(-10294, false, 404, "[-10294] The delete entity request failed because the provided entity does not exist."),
	ERROR_DELETE_STREAM_NOT_EXIST(-10295, false, 404, "[-10295] The delete media stream request failed because the provided media stream does not exist."),
	/**
	 * Carries 0 and takes no arguments. It reports that merging queued requests could not proceed.
	 */
	MISSING_INFO_FOR_TRANSACTION_MERGE(-10296, false, 0, "[-10296] Required information is missing from some requests in the request queue to perform transaction merging.  Unable to perform transaction merging at this time."),
	INVALID_DEFINING_QUERY_NAME(-10297, false, 0, "[-10297] An invalid defining query name was provided.  Defining query names must not be the empty string."),
	GENERATED_URL_FOR_DEFINING_QUERY(-10298, false, 0, "[-10298] \"%s\" is a generated URL and cannot be used as the URL for a defining query."),
	INVALID_URL_FOR_DEFINING_QUERY(-10299, false, 0, "[-10299] \"%s\" is not a valid URL for a defining query."),
	NO_MEDIA_STREAMS_IN_URL(-10300, false, 0, "[-10300] \"%s\" is not a valid defining query with automatically retrieve media streams set to true because the URL does not identify any media entities."),
	URL_DOES_NOT_IDENTITY_SINGLE_ENTITY(-10301, false, 400, "[-10301] \"%s\" does not identify a single entity."),
	ILLEGAL_VALUE(-10302, false, 400, "[-10302] Illegal value."),
	ERROR_CANCEL_NO_DOWNLOAD(-10303, false, 500, "[-10303] Cannot cancel because no download is occurring."),
	ERROR_CANCEL_NO_UPLOAD(-10304, false, 500, "[-10304] Cannot cancel because no upload is occurring."),
	ERROR_SYSTEM_REFRESH_IN_PROGRESS(-10305, false, 500, "[-10305] The current download cannot be cancelled because it will leave the Offline Store in an inconsistent state."),
	/**
	 * The three Content-ID constants share one rule and differ only in where the offending URL
	 * appeared: the request URL (-10306), a $links/$ref body (-10307) or a bind (-10308).
	 */
	NON_CONTENT_ID_REFERENCE_TO_NEW_ENTITY(-10306, false, 400, "[-10306] A request in the change set uses URL \"%s\" to reference an entity created in the same change set.  Use a Content-ID reference to reference entities created in the same change set."),
	NON_CONTENT_ID_REFERENCE_TO_NEW_ENTITY_LINKS(-10307, false, 400, "[-10307] A request in the change set uses URL \"%s\" in a $links/$ref body to reference an entity created in the same change set.  Use a Content-ID reference to reference entities created in the same change set."),
	NON_CONTENT_ID_REFERENCE_TO_NEW_ENTITY_BINDS(-10308, false, 400, "[-10308] A request in the change set uses URL \"%s\" in a bind to reference an entity created in the same change set.  Use a Content-ID reference to reference entities created in the same change set."),
	METADATA_NOT_LOADED(-10309, false, 0, "[-10309] The metadata has been unloaded.  Please load the metadata using loadMetadata() before trying to use the OfflineODataProvider."),
	ENTITY_SET_NOT_FOUND(-10310, false, 0, "[-10310] Cannot find the entity set \"%s\"."),
	PROPERTY_NOT_FOUND_FULL_TYPE(-10311, false, 0, "[-10311] \"%s\" is not a property of \"%s\"."),
	NAVIGATION_PROPERTY_NOT_FOUND_FULL_TYPE(-10312, false, 0, "[-10312] \"%s\" is not a navigation property of \"%s\"."),
	PROPERTY_NOT_FOUND_NS_TYPE(-10313, false, 0, "[-10313] \"%s\" is not a property of \"%s.%s\"."),
	/**
	 * Takes %ld, %s and %ld in that order: an error number, its text and a system code.
	 */
	SEND_STORE_FAILED(-10314, false, 0, "[-10314] Failed to send the Offline store. Reason: (MOBILINK_COMMUNICATION_ERROR) error %ld (%s) (system code %ld)."),
	UPSERTED_LAST_DOWNLOAD_WITH_ERROR_ARCHIVE(-10315, false, 400, "[-10315] Error at URL position %lu: sap.upsertedlastdownload cannot be used with the ErrorArchive."),
	SEND_STORE_NOT_SUPPORTED(-10316, false, 0, "[-10316] Sending store is not supported."),
	INVALID_TIMEOUT_VALUE(-10317, false, 0, "[-10317] The timeout parameter must be greater than 0 if specified."),
	INVALID_EDM_TYPE_TO_XSCRIPT(-10318, false, 0, "[-10318] %s is an invalid EDM type code to OData core library."),
	INVALID_DATA_TYPE_FROM_XSCRIPT(-10319, false, 0, "[-10319] %s is an invalid data type from OData core library."),
	INVALID_RESPONSE_TYPE_TO_XSCRIPT(-10320, false, 0, "[-10320] %s is an invalid response type to OData core library."),
	INVALID_STORE_STATE(-10321, false, 0, "[-10321] %s store state is not supported."),
	INVALID_REQUEST_TYPE(-10322, false, 0, "[-10322] Request type %s is not supported."),
	INVALID_MEDIA_TYPE(-10323, false, 0, "[-10323] The media type is invalid."),
	NO_READ_EDIT_LINK_FOR_DELETESTREAM(-10324, false, 0, "[-10324] A read link or edit link is required for method deleteStream."),
	INVALID_BATCH_TYPE(-10325, false, 0, "[-10325] Batch type is neither change set nor data query."),
	INVALID_ENTITY_OPERATION(-10326, false, 0, "[-10326] The operation of entity must be creation, updating or deleting."),
	INVALID_LINK_OPERATION(-10327, false, 0, "[-10327] The operation of link must be creation, updating or deleting."),
	AUTHENTICATION_TIMEOUT(-10328, false, 0, "[-10328] The request for authenticating the user timed out."),
	INVALID_ENTITY_SET_WITH_PENDING(-10329, false, 400, "[-10329] Error at URL Position %lu: sap.pending cannot be used with entity set \"%s.%s\" because it cannot contain locally modified entities"),
	INVALID_USE_OF_HAS_LOCAL_RELATIVES(-10330, false, 400, "[-10330] Error at URL Position %lu: the sap.computeHasLocalRelatives query option can only be used when retrieving an entity set or entity type"),
	INVALID_USE_OF_HAS_RELATIVES_WITH_PENDING_CHANGES(-10331, false, 400, "[-10331] Error at URL Position %lu: the sap.computeHasRelativesWithPendingChanges query option can only be used when retrieving an entity set or entity type"),
	/**
	 * This group of transaction ID constants sets authretry to true while keeping HTTP status 0.
	 * getAuthRetry reports true for them.
	 */
	INVALID_STRING_TRANSACTION_ID(-10333, true, 0, "[-10333] Invalid string transaction ID.  String transaction IDs must not be null/nil, the empty string, or a string consisting only of whitespace."),
	NO_TRANSACTION_ID_ASSOCIATED(-10334, true, 0, "[-10334] Could not determine the entity ID from the referenced entity.  Ensure that the referenced entity is created with 'useGeneratedIDForTransactionID' and is added to the change set prior to the referencing request."),
	TRANSACTION_ID_FROM_NEW_ENTITY(-10335, true, 0, "[-10335] Cannot reference an entity that has not been created to use its entity ID for the transaction ID unless in a change set."),
	INVALID_REQUEST_FOR_GENERATE_TRANSACTION_ID(-10336, true, 0, "[-10336] 'useGeneratedIDForTransactionID' can only be used for create requests."),
	COULD_NOT_DETERMINE_ENTITY_ID_FOR_TRANSACTION_ID(-10337, true, 0, "[-10337] Could not determine the entity ID from the referenced entity to use as a transaction ID.  Use loadEntity to ensure the entity ID is loaded."),
	/**
	 * The constant for -10332 is absent, so its lookup returns OKAY. This one carries authretry
	 * false, unlike the group above it.
	 */
	ERROR_ERROR_ARCHIVE_DELETE_WHILE_UPLOAD_IN_PROGRESS(-10338, false, 0, "[-10338] Cannot delete from the ErrorArchive while another thread is uploading the request queue."),
	/**
	 * In the SYNC_FILE family the first %s names the operation. For example, "upload" reads as
	 * "The upload was interrupted."
	 */
	SYNC_FILE_OPERATION_INTERRUPTED(-10339, false, 0, "[-10339] The %s was interrupted."),
	SYNC_FILE_FAILED_SERVER_ERROR(-10340, false, 0, "[-10340] The %s failed due to an error on the server: %s"),
	/**
	 * SYNC_FILE_FAILED_BAD_STATUS_RETRY and SYNC_FILE_FAILED_BAD_STATUS have identical text and
	 * differ only in code and authretry. Picking one decides whether getAuthRetry reports true.
	 * Both take the operation as %s and the status as %d.
	 */
	SYNC_FILE_FAILED_BAD_STATUS_RETRY(-10341, true, 0, "[-10341] Communication with the server failed for the %s operation with status code: %d"),
	SYNC_FILE_FAILED_BAD_STATUS(-10342, false, 0, "[-10342] Communication with the server failed for the %s operation with status code: %d"),
	/**
	 * SYNC_FILE_FAILED_AUTH_REQUIRED, SYNC_FILE_FAILED_HOST_NOT_FOUND and
	 * SYNC_FILE_COMMUNICATION_ERROR carry authretry true, while INVALID_CHARACTER, SOCKET_CONNECT
	 * and DEFAULT carry false.
	 */
	SYNC_FILE_FAILED_AUTH_REQUIRED(-10343, true, 0, "[-10343] Communication with the server failed for the %s operation due to invalid authentication"),
	SYNC_FILE_FAILED_INVALID_CHARACTER(-10344, false, 0, "[-10344] Communication with the server failed for the %s operation due to an unexpected character in an HTTP header"),
	SYNC_FILE_FAILED_HOST_NOT_FOUND(-10345, true, 0, "[-10345] Communication with the server failed for the %s operation because the host could not be found"),
	SYNC_FILE_FAILED_SOCKET_CONNECT(-10346, false, 0, "[-10346] The %s failed to establish a socket connection to the server"),
	SYNC_FILE_COMMUNICATION_ERROR(-10347, true, 0, "[-10347] The %s failed.  Reason: %s."),
	SYNC_FILE_DEFAULT(-10348, false, 0, "[-10348] The %s failed.  Reason: %s"),
	/**
	 * Takes three arguments: the operation (%s), the attempt count (%d) and the last error (%s).
	 * For example, "download", 3 and "timeout" read as the download operation could not complete
	 * successfully after 3 attempts.
	 */
	SYNC_FILE_MAX_RETRY(-10349, false, 0, "[-10349] The %s operation could not complete successfully after %d attempts. The last error received was: %s. Previous errors resulting in a re-attempt are logged at the WARNING level."),
	CREATE_READONLY_ENTITY_INSTANCE(-10350, false, 0, "[-10350] Could not create/update an entity instance of built-in type: %s."),
	QUERY_ON_WRONG_ENTITYSET(-10351, false, 0, "[-10351] This function can only be used to retrieve entities from %s but entities from %s were requested."),
	/**
	 * Carries 400 and takes the set name in quotes.
	 */
	CANNOT_ACCESS_ENTITY_SET_DIRECTLY(-10352, false, 400, "[-10352] The \"%s\" entity set cannot be accessed directly."),
	MISSING_ENTITY_ID(-10353, false, 0, "[-10353] A non-null entity ID needs to be specified."),
	NO_ENITITY_FOUND_WITH_ID(-10354, false, 0, "[-10354] No entity with entity ID \"%s\" was found."),
	ERROR_NOTHING_CAN_BE_UNDONE(-10355, false, 0, "[-10355] Nothing can be undone for the given entity."),
	CLIENT_UPGRADE_NEEDED_FOR_UNDO(-10356, false, 0, "[-10356] The request queue database needs to be updated to allow the undo operation to run.  The upgrade should happen automatically after the next successful upload or store open."),
	/**
	 * The constant for -10357 is absent, so its lookup returns OKAY.
	 */
	JSON_INVALID_UNICODE_SEQUENCE(-10358, false, 400, "[-10358] Error at JSON position %lu: \"%s\" is an invalid unicode sequence."),
	INVALID_VALUE_DECIMAL_SCALE_TO_ZERO(-10359, false, 0, "[-10359] Invalid value, \"%s\", for the property \"%s\" of Type=\"Edm.Decimal\" with Scale=\"0\" (or unspecified scale ).  Please report this issue to the service developer as it is most likely due to incorrect metadata."),
	/**
	 * Both concurrent media stream constants carry 409 (Conflict), the standard status for a clash
	 * with the resource's current state.
	 */
	CONCURRENT_MEDIA_STREAM_MODIFICATIONS_NOT_SUPPORTED(-10360, false, 409, "[-10360] The request to modify the media stream failed because it was detected that the same media stream is being modified concurrently.  Concurrent modifications of the same media stream is not supported."),
	CONCURRENT_CHANGE_SET_WITH_MEDIA_STREAM_NOT_SUPPORTED(-10361, false, 409, "[-10361] The changeset concurrently modifies the same resource as another operation and the changeset contains a media stream operation.  This is not supported.  Either remove the media stream operation(s) from the changeset or ensure concurrent operations on the same resource are not performed."),
	/**
	 * Carries 500 and takes no arguments. Its text advises waiting for pending uploads and
	 * downloads to finish.
	 */
	ERROR_GENERATING_TEMP_TABLE(-10362, false, 500, "[-10362] An error occurred generating a temp table.  The most likely cause of this is a pending upload or download.  Make sure all uploads and downloads have been completed and then try the operation again."),
	/**
	 * The upload category constants from here to -10367 carry authretry true and status 0.
	 */
	INVALID_STRING_UPLOAD_CATEGORY(-10363, true, 0, "[-10363] Invalid string upload category.  String upload category must not be null/nil, the empty string, or a string consisting only of whitespace."),
	GENERATE_ID_NOT_ALLOWED_WHEN_UPLOAD(-10364, true, 0, "[-10364] Only string literal or entity value could be used as upload category when uploading"),
	INVALID_REQUEST_FOR_GENERATE_UPLOAD_CATEGORY(-10365, true, 0, "[-10365] 'useGeneratedIDForUploadCategory' can only be used for create requests."),
	UPLOAD_CATEGORY_FROM_NEW_ENTITY(-10366, true, 0, "[-10366] Cannot reference an entity that has not been created to use its entity ID for the upload category unless in a change set."),
	NO_UPLOAD_CATEGORY_ASSOCIATED(-10367, true, 0, "[-10367] Could not determine the entity ID from the referenced entity.  Ensure that the referenced entity is created with 'useGeneratedIDForUploadCategory' and is added to the change set prior to the referencing request."),
	SERVER_LOST_DOWNLOAD(-10368, false, 0, "[-10368] The server lost the data to download."),
	NO_FUNCTION_IMPORT_FOR_URL(-10369, false, 400, "[-10369] The provided URL \"%s\" does not resolve to a function import"),
	FUNCTION_IMPORTS_NOT_SUPPORTED(-10370, false, 501, "[-10370] Function imports are not supported in this version."),
	GET_FUNCTION_IMPORT_NOT_SUPPORTED(-10371, false, 501, "[-10371] GET function imports are not supported in this version."),
	INVALID_VALUE_TYPE(-10372, false, 0, "[-10372] %lu is an invalid Value type code."),
	INVALID_ENTITY_SET_OR_FUNCTION_IMPORT(-10373, false, 400, "[-10373] Error at URL position %lu: \"%s\" is not an entity set in entity container \"%s\" nor does it, and/or the specified parameters, match any function imports"),
	INVALID_FUNCTION_IMPORT_VERB(-10374, false, 400, "[-10374] Error at URL position %lu: \"%s\" is a function import in entity container \"%s\", but the specified HTTP method is incorrect"),
	/**
	 * Its text matches INVALID_STRING_UPLOAD_CATEGORY (-10363). The two differ in code and in
	 * status: this one carries 400 and the earlier one 0. Both carry authretry true, as do the
	 * next three.
	 */
	INVALID_UPLOAD_CATEGORY(-10375, true, 400, "[-10375] Invalid string upload category.  String upload category must not be null/nil, the empty string, or a string consisting only of whitespace."),
	INVALID_REQUEST_FOR_GENERATE_UPLOAD_CATEGOR_LODATA(-10376, true, 400, "[-10376] Specifying OfflineOData.NewID as the upload category so that the upload category is set to the generated entity ID is only allowed on create requests."),
	NO_UPLOAD_CATEGORY_ASSOCIATED_LODATA(-10377, true, 400, "[-10377] Could not determine the entity ID from the referenced entity.  Ensure that the referenced entity is created with 'OfflineOData.NewID<*>' and is added to the change set prior to the referencing request."),
	GENERATE_ID_NOT_ALLOWED_WHEN_UPLOAD_LODATA(-10378, true, 400, "[-10378] Generated ID could not be used as upload category when uploading"),
	SYNC_FILE_FAILED_DOWNLOAD_CONFLICT(-10379, false, 0, "[-10379] The %s failed due to a download conflict: %s"),
	SUBSET_DWONLOAD_ALREADY_IN_PROGRESS(-10380, false, 0, "[-10380] Another thread is already downloading subset (%s)"),
	ILLEGAL_LITERAL_VALUE(-10381, false, 400, "[-10381] Error at URL position %lu: \"%s\" is an illegal literal value and does not match the rules for an identifier name"),
	/**
	 * Takes five %s slots in order: the source type, the target type, then the first type, the
	 * second type and the type to cast with.
	 */
	CONVERSION_ERROR(-10382, false, 400, "[-10382] A datatype conversion error has occured.  \"%s\" cannot be converted to \"%s\".  In some cases this can result if \"%s\" is used in an operation (such as multiplication) with a value or property of type \"%s\".  Using the cast function with \"%s\" or with the other operation operand MAY fix the problem."),
	INVALID_PARAMETER_TYPE_TIME_OF_DAY(-10383, false, 400, "[-10383] Error at URL Position %lu: expected a parameter that evaluates to a type with a time of day component."),
	INVALID_PARAMETER_TYPE_DATE(-10384, false, 400, "[-10384] Error at URL Position %lu: expected a parameter that evaluates to a type with a date component."),
	INVALID_DURATION_OPERATION(-10385, false, 400, "[-10385] Error at URL Position %lu: if the left hand operand is a Edm.Duration, the right hand operand must also be a Edm.Duration"),
	INVALID_PATH_SEGMENT_AFTER_REF(-10386, false, 400, "[-10386] Error at URL position %lu: invalid path segment following a $ref."),
	INVALID_KEY_PRED_BEFORE_REF(-10387, false, 400, "[-10387] Error at URL position %lu: $ref cannot follow a path segment with a key predicate."),
	MISSING_ID_FOR_DOLLAR_ENTITY(-10388, false, 400, "[-10388] The system query option $id is required to specify the entity reference for a $entity request."),
	INVALID_ID_QUERY_OPTION(-10389, false, 400, "[-10389] The system query option $id does not reference an individual entity."),
	MISSING_ID_FOR_DELETE_REF(-10390, false, 400, "[-10390] The system query option $id needs to be specified when removing a reference from a collection."),
	INVALID_USE_OF_DOLLAR_ID(-10391, false, 400, "[-10391] The system query option $id can only be used for $entity read requests or when removing a reference from a collection valued navigation property."),
	ID_RESOURCE_PATH_MISMATCH(-10392, false, 400, "[-10392] The entity type referred to in the resource path (%s.%s) does not match the entity type referred to by $id (%s.%s)."),
	/**
	 * Content-IDs have to be unique across the whole batch request, not only within one changeset.
	 */
	DUPLICATE_CONTENT_ID(-10393, false, 400, "[-10393] Content-ID \"%s\" is duplicated in the batch request.  Content-IDs must be unique within the batch request, not just within the change set."),
	ERROR_GENERATING_CONTENT_ID(-10394, false, 0, "[-10394] An error occurred generating a Content-ID."),
	INVALID_PATH_SEGMENT_FOLLOWING_STAR(-10395, false, 400, "[-10395] Error at URL position %lu: an invalid path segment follows *"),
	UNSUPPORTED_ODATA_VERSION(-10396, false, 0, "[-10396] \"%s\" is not a supported version of OData."),
	SYNC_FILE_FAILED_DEPLOY_FILE_NOT_FOUND(-10397, false, 0, "[-10397] The %s failed due to no deploy file was found"),
	ERROR_CANCEL_NO_OPERATION(-10398, false, 500, "[-10398] Cannot cancel because no operation id is specified."),
	CHANGE_SEND_STORE_ENCRYPTIONKEY_FAILED(-10399, false, 0, "[-10399] Change copy store \"%s\" encryption key failed."),
	SEND_STORE_WITH_NEW_ENCRYPTIONKEY_FAILED(-10400, false, 0, "[-10400] Invalid new encryption key: %s. String new encryption key must not be null/nil, empty string, or a string consisting of whitespace/semicolon."),
	/**
	 * The SEND_STORE_* constants that follow each take the name or file their step failed on.
	 * SEND_STORE_RENAME_FAILED takes the old and new names, in that order.
	 */
	SEND_STORE_COPY_STORE_FAILED(-10401, false, 0, "[-10401] Error when send the Offline store with new encryption key. Reason: copying entity store of %s failed."),
	SEND_STORE_COPY_REQUEST_QUEUE_FAILED(-10402, false, 0, "[-10402] Error when send the Offline store with new encryption key. Reason: copying request queue of %s failed."),
	SEND_STORE_RENAME_FAILED(-10403, false, 0, "[-10403] Error when send the Offline store with new encryption key. Reason: renaming %s to %s failed."),
	/**
	 * The semicolon ends the constant list. Java requires the constants to come before the fields
	 * and methods in an enum body.
	 */
	SEND_STORE_GET_SIZE_FAILED(-10404, false, 0, "[-10404] Error when send the Offline store with new encryption key. Reason: getting size of file %s failed.");

	/**
	 * Numeric identifier, also used as the key under which the static block registers the
	 * constant.
	 */
	private final int code;
	/**
	 * Raw printf-style template, stored unformatted with its placeholders intact.
	 */
	private final String message;
	/**
	 * Value returned by getAuthRetry. It is true only on the constants whose second constructor
	 * argument is true, such as the transaction ID and upload category groups and some SYNC_FILE
	 * constants.
	 */
	private final boolean authretry;
	/**
	 * HTTP status to report, or 0 where the constant has none. The table uses values such as 400,
	 * 404, 405, 409, 412, 500 and 501.
	 */
	private final int httpStatusCode;

	/**
	 * Reverse index from code to constant. It is filled in the static block rather than in the
	 * constructor because Java forbids an enum constructor from reading a non-constant static
	 * field, so the constants cannot register themselves.
	 */
	private static final HashMap<Integer, ErrorCode> codeMap = new HashMap<Integer, ErrorCode>();
	static {
		// Runs after all constants exist, because enum constants are initialized first in textual
		// order, so none of the references here can be null. The entries are written by hand in
		// the same order as the declarations. A new constant needs its own put here, or getByCode
		// answers OKAY for its code. A key written twice would keep only the later value.
		codeMap.put(0, OKAY);
		codeMap.put(-10000, DEBUG_EXCEPTION);
		codeMap.put(-10001, ERROR_EXECUTING_SQL_STMT);
		codeMap.put(-10005, ERROR_CONNECTING_TO_DB);
		codeMap.put(-10006, DB_NOT_FOUND);
		codeMap.put(-10010, ERROR_LOADING_EDM_METADATA);
		codeMap.put(-10016, ERROR_LOADING_MAPPING);
		codeMap.put(-10021, FATAL_PARSE_ERROR);
		codeMap.put(-10022, URL_SYNTAX_ERROR);
		codeMap.put(-10023, UNEXPECTED_EOI);
		codeMap.put(-10024, ILLEGAL_TYPE_VALUE);
		codeMap.put(-10025, ILLEGAL_USE_OF_KEYWORD);
		codeMap.put(-10026, EMPTY_RESOURCE_PATH);
		codeMap.put(-10027, INVALID_ENTITY_CONTAINER);
		codeMap.put(-10028, INVALID_ENTITY_SET);
		codeMap.put(-10029, INVALID_KEY_PREDICATE);
		codeMap.put(-10030, INVALID_UNNAMED_KEY_VALUE);
		codeMap.put(-10031, WRONG_NUMBER_OF_KEY_VALUES);
		codeMap.put(-10032, INVALID_KEY_PROPERTY);
		codeMap.put(-10033, DUPLICATE_KEY_PROPERTY);
		codeMap.put(-10034, INVALID_KEY_PROPERTY_TYPE);
		codeMap.put(-10035, INVALID_NULL_IN_KEY_PREDICATE);
		codeMap.put(-10036, INVALID_PROPERTY);
		codeMap.put(-10037, INVALID_EMPTY_PAREN);
		codeMap.put(-10038, INVALID_PATH_SEGMENT_AFTER_PROP);
		codeMap.put(-10039, INVALID_PATH_SEGMENT_AFTER_ESET);
		// The jump from -10039 to -10046 matches the gap in the constants, so lookups of -10040
		// through -10045 return OKAY.
		codeMap.put(-10046, ERROR_SETTING_NULL_PARAMETER);
		codeMap.put(-10047, ERROR_SETTING_PARAMETER);
		codeMap.put(-10048, DUPLICATE_QUERY_OPTION);
		codeMap.put(-10049, NOT_POSITIVE_TOP);
		codeMap.put(-10050, NEGATIVE_SKIP);
		codeMap.put(-10051, ORDER_BY_MUST_END_WITH_PROPERTY);
		codeMap.put(-10052, TOP_TOO_LARGE);
		codeMap.put(-10053, SKIP_TOO_LARGE);
		codeMap.put(-10054, ERROR_LOADING_DB_METADATA);
		codeMap.put(-10055, STORE_ALREADY_OPEN);
		codeMap.put(-10056, STORE_PREVIOUSLY_CLOSED);
		codeMap.put(-10058, STORE_NOT_OPEN);
		codeMap.put(-10061, ERROR_EXPANDING_DEPLOY_FILE);
		codeMap.put(-10062, ERROR_INITIALIZING_STORE);
		codeMap.put(-10063, UNSUPPORTED_KEY_WORD);
		codeMap.put(-10064, UNABLE_TO_DELETE_DB);
		codeMap.put(-10067, COULD_NOT_CREATE_DB);
		codeMap.put(-10069, INVALID_PROPERTY_VALUE_TYPE);
		codeMap.put(-10070, INVALID_USE_OF_EXPAND);
		codeMap.put(-10071, INVALID_NAVIGATION_PROPERTY);
		codeMap.put(-10072, INVALID_USE_OF_SELECT);
		codeMap.put(-10073, SELECT_OF_NON_EXPANDED_ITEM);
		codeMap.put(-10074, FOLLOWED_PROPERTY_IN_SELECT);
		codeMap.put(-10075, INVALID_USE_OF_TOP);
		codeMap.put(-10076, INVALID_USE_OF_SKIP);
		codeMap.put(-10077, ORDER_BY_OF_NON_EXPANDED_ITEM);
		codeMap.put(-10078, INVALID_USE_OF_ORDER_BY);
		codeMap.put(-10080, ERROR_PREPARING_SQL_STMT);
		codeMap.put(-10081, ERROR_STMT_NOT_PREPARED);
		codeMap.put(-10082, INVALID_USE_OF_FILTER);
		codeMap.put(-10083, FILTER_MUST_BE_BOOLEAN);
		codeMap.put(-10084, INVALID_ARITHMETIC_TYPE);
		codeMap.put(-10085, TYPES_NOT_PROMOTABLE);
		codeMap.put(-10086, GENERIC_FILTER_ERROR);
		codeMap.put(-10087, TYPES_NOT_COMPARABLE);
		codeMap.put(-10088, BOOLEAN_RELATION_OP_ERROR);
		codeMap.put(-10089, INVALID_BOOLEAN_TYPE);
		codeMap.put(-10090, INVALID_EDM_TYPE_NAME);
		codeMap.put(-10091, UNSUPPORTED_METHOD_CALL);
		codeMap.put(-10092, UNKNOWN_METHOD_CALL);
		codeMap.put(-10093, INVALID_PARAMETER_TYPE);
		codeMap.put(-10094, INVALID_PARAMETER_COUNT);
		codeMap.put(-10095, CAST_TO_BOOLEAN);
		codeMap.put(-10096, INVALID_MEMBER_EXPRESSION_END);
		codeMap.put(-10097, INVALID_NAV_PROP_MULTIPLICITY);
		codeMap.put(-10098, INVALID_CAST_EDM_TYPE);
		codeMap.put(-10099, INVALID_PATH_SEGMENT_AFTER_CTYPE);
		codeMap.put(-10100, INVALID_PATH_SEGMENT_AFTER_ETYPE);
		codeMap.put(-10101, NO_METADATA_DOC);
		codeMap.put(-10102, INVALID_BINARY_OP_OPERAND_TYPE);
		codeMap.put(-10103, SPECIFIED_ENTITY_KEY_EXISTS);
		codeMap.put(-10104, ERROR_COMMITTING_DB_TRANSACTION);
		codeMap.put(-10105, ERROR_GENERATING_ENTITY_ID);
		codeMap.put(-10106, INVALID_LINK_ADDRESS);
		codeMap.put(-10107, ERROR_UPDATE_ENTITY_NOT_EXIST);
		codeMap.put(-10108, INVALID_ENTITY_URL);
		codeMap.put(-10109, ERROR_UPDATE_STREAM_NOT_EXIST);
		codeMap.put(-10110, NO_SERVICE_DOC);
		codeMap.put(-10111, FATAL_INTERNAL_ERROR);
		// The jump from -10111 to -10113 matches the missing -10112 constant.
		codeMap.put(-10113, INVALID_PATH_FOR_CREATE_ENTITY);
		codeMap.put(-10114, INVALID_PATH_FOR_MODIFY_ENTITY);
		codeMap.put(-10115, INVALID_PATH_FOR_MODIFY_LINK);
		codeMap.put(-10116, INVALID_PATH_FOR_MODIFY_LINKS);
		codeMap.put(-10117, INVALID_PATH_FOR_MODIFY_PROPERTY);
		codeMap.put(-10118, INVALID_PATH_FOR_MODIFY_VALUE);
		codeMap.put(-10119, ERROR_UPDATE_ENTITY_WRONG_TYPE);
		codeMap.put(-10120, ERROR_ADDING_LINK_WRONG_TYPE);
		// The jump from -10120 to -10124 matches the gap in the constants, so lookups of -10121
		// through -10123 return OKAY.
		codeMap.put(-10124, INVALID_USE_OF_INLINECOUNT);
		codeMap.put(-10125, CANNOT_DELETE_PRIMARY_ENTITY);
		codeMap.put(-10127, ERROR_GENERATING_ETAG);
		codeMap.put(-10128, ERROR_ETAGS_DIFFER);
		codeMap.put(-10129, LINK_SOURCE_NOT_EXIST);
		codeMap.put(-10130, LINK_LINKED_NOT_EXIST);
		codeMap.put(-10131, MODIFY_LINK_VIOLATES_CARDINALITY);
		codeMap.put(-10132, INVALID_DOWNLOAD_SUBSET);
		codeMap.put(-10133, DEFINING_QUERY_NOT_FOUND);
		codeMap.put(-10134, INVALID_DEFINING_QUERY);
		codeMap.put(-10135, DEFINING_QUERY_NAME_TOO_LONG);
		codeMap.put(-10136, INVALID_ENTITY_EXISTS_PARAMETER);
		codeMap.put(-10137, SHIM_STORE_OPTIONS_NOT_PROVIDED);
		codeMap.put(-10138, MISSING_SERVICE_ROOT);
		codeMap.put(-10139, INVALID_PAGE_SIZE);
		codeMap.put(-10140, MISSING_ML_STREAM_PARMS);
		codeMap.put(-10141, MISSING_USERNAME);
		codeMap.put(-10142, MISSING_PASSWORD);
		codeMap.put(-10143, MISSING_STORE_NAME);
		codeMap.put(-10144, MISSING_STORE_PATH);
		codeMap.put(-10145, SHIM_MISSING_REQUEST);
		codeMap.put(-10146, REQUEST_TYPE_NOT_SUPPORTED);
		codeMap.put(-10147, MISSING_PAYLOAD);
		codeMap.put(-10148, INVALID_PAYLOAD_TYPE);
		codeMap.put(-10149, DROP_DB_NOT_FOUND);
		codeMap.put(-10150, COULD_NOT_DROP_DB);
		codeMap.put(-10151, ERROR_COMPUTING_BASIC_AUTH);
		codeMap.put(-10152, INVALID_USE_OF_SKIP_TOKEN);
		codeMap.put(-10153, INVALID_SKIP_WITH_SKIP_TOKEN);
		codeMap.put(-10154, INVALID_SKIP_TOKEN_ITEM_COUNT);
		codeMap.put(-10155, INVALID_SKIP_TOKEN_ITEM_TYPE);
		codeMap.put(-10156, INVALID_CUSTOM_HEADER);
		codeMap.put(-10157, SHIM_ALLOCATE_PROPS_ENT_MISSING);
		codeMap.put(-10158, INVALID_ENTITY_TYPE);
		codeMap.put(-10159, MULTI_ENTITIES_HAVE_SAME_KEY);
		codeMap.put(-10160, ERROR_UPLOADING_REQUEST_QUEUE);
		codeMap.put(-10161, ERROR_UPLOAD_ALREADY_IN_PROGRESS);
		codeMap.put(-10162, ADD_TO_ENTITY_SET_DENIED);
		codeMap.put(-10163, UPDATE_ENTITY_DENIED);
		codeMap.put(-10164, ERROR_EXECUTING_REQUEST);
		codeMap.put(-10165, METHOD_NOT_PROVIDED);
		codeMap.put(-10166, INVALID_PATH_FOR_METHOD);
		codeMap.put(-10167, WRONG_REQUEST_PAYLOAD);
		codeMap.put(-10168, BATCH_QUERY_OPERATION_EXPECTED);
		codeMap.put(-10169, EMPTY_BATCH);
		codeMap.put(-10170, EMPTY_CHANGESET);
		codeMap.put(-10171, INVALID_BATCH_OBJECT);
		codeMap.put(-10172, INVALID_CHANGESET_OBJECT);
		codeMap.put(-10173, INVALID_CUSTOM_COOKIE);
		codeMap.put(-10174, MISSING_HOST);
		codeMap.put(-10175, INVALID_PORT);
		codeMap.put(-10176, MISSING_IDENTITY_PASSWORD);
		codeMap.put(-10177, MISSING_IDENTITY_FILE);
		codeMap.put(-10178, IDENTITY_OVER_HTTP);
		codeMap.put(-10179, CERTIFICATE_OVER_HTTP);
		codeMap.put(-10181, READ_IN_CHANGESET);
		codeMap.put(-10182, INVALID_MAX_PAGE_SIZE);
		codeMap.put(-10183, CANNOT_UPDATE_KEY_PROPERTY);
		codeMap.put(-10184, NULLIFYING_NON_NULL_PROPERTY);
		codeMap.put(-10185, INVALID_GUID_VALUE);
		codeMap.put(-10186, STORE_VERSION_TOO_NEW);
		codeMap.put(-10187, ERROR_UPGRADING_STORE_VERSION);
		codeMap.put(-10188, NO_ESET_OR_ETYPE_FOR_URL);
		codeMap.put(-10189, UNABLE_TO_MOVE_TO_NEW_DB);
		codeMap.put(-10190, REPLACE_DB_FAILED);
		codeMap.put(-10191, SERVICE_ROOT_NOT_ABSOLUTE);
		codeMap.put(-10192, REQUEST_MODE_MISSING);
		codeMap.put(-10193, ERROR_DELETE_LINK_NOT_EXIST);
		codeMap.put(-10194, INVALID_ENTITY_SET_WITH_IS_LOCAL);
		codeMap.put(-10195, ANDROID_CONTEXT_NOT_PROVIDED);
		codeMap.put(-10196, SHIM_UNKNOWN_REQUEST_OBJECT);
		codeMap.put(-10197, PRODUCER_ERROR);
		codeMap.put(-10198, RESOURCE_NOT_FOUND);
		codeMap.put(-10199, IOS_SHIM_MISSING_STORE_DELEGATE);
		codeMap.put(-10200, JAVA_SHIM_MISSING_STORE_DELEGATE);
		codeMap.put(-10201, CANNOT_PUT_LOCAL_ENTITY);
		codeMap.put(-10202, DROP_DB_IN_USE);
		codeMap.put(-10203, NOT_GLOBAL_INIT);
		// The jump from -10203 to -10209 matches the gap in the constants, so lookups of -10204
		// through -10208 return OKAY.
		codeMap.put(-10209, ANDROID_CERT_STORE_ERROR);
		codeMap.put(-10211, REQUEST_FAILED_SEE_RESPONSE);
		codeMap.put(-10212, DEEP_INSERTS_NOT_SUPPORTED);
		codeMap.put(-10213, DEEP_INSERT_TO_ENTITY_SET);
		codeMap.put(-10214, TOO_MANY_SYSTEM_DOWNLOADS);
		codeMap.put(-10215, MEDIA_STREAMS_NOT_SUPPORTED);
		codeMap.put(-10216, GENERATED_URL_FOR_STREAM_REQUEST);
		codeMap.put(-10217, INVALID_STREAM_URL);
		codeMap.put(-10218, NON_MEDIA_ENTITY_IN_STREAM_REQUEST);
		codeMap.put(-10219, NO_STREAM_REQUEST);
		codeMap.put(-10220, EXPAND_IN_STREAM_URL);
		codeMap.put(-10221, STREAMING_TO_INVALID_URL);
		codeMap.put(-10222, NO_INPUTSTREAM_IN_MEDIA_RESOURCE);
		codeMap.put(-10223, NO_CONTENT_TYPE_IN_MEDIA_RESOURCE);
		codeMap.put(-10224, ERROR_READING_FROM_INPUTSTREAM);
		codeMap.put(-10225, MEDIA_STREAM_ALREADY_AVAILABLE);
		codeMap.put(-10226, MEDIA_ENTITY_DOES_NOT_EXIST);
		codeMap.put(-10227, REQUEST_EXISTS);
		codeMap.put(-10228, READING_STREAM_IN_BATCH);
		codeMap.put(-10229, INVALID_STREAM_REQUEST_NAME);
		codeMap.put(-10230, STREAM_REQUEST_NAME_TOO_LONG);
		codeMap.put(-10231, ANDROID_STREAM_LISTENER_MISSING);
		codeMap.put(-10232, WRONG_METHOD_FOR_STREAM_READ);
		codeMap.put(-10233, WRONG_METHOD_FOR_NON_STREAM_READ);
		codeMap.put(-10234, REQUEST_FOR_MEDIA_STREAM_EXISTS);
		codeMap.put(-10235, UPDATE_BINDING_TO_ENTITY_SET);
		codeMap.put(-10236, INVALID_ENTITY_SET_WITH_IS_ERROR);
		codeMap.put(-10237, VALUE_EXCEEDS_MAX_LENGTH_FACET);
		codeMap.put(-10238, MODIFY_ROW_EXCEEDS_PAGE_SIZE);
		codeMap.put(-10239, ROW_EXCEEDS_PAGE_SIZE);
		codeMap.put(-10240, ERROR_RETRIEVING_VALUE);
		codeMap.put(-10241, INVALID_QUERY_FOR_ARCHIVE_ENTITY);
		codeMap.put(-10242, INVALID_STORE_NAME);
		codeMap.put(-10243, INVALID_STORE_PATH);
		codeMap.put(-10244, INVALID_STORE_ENCRYPTION_KEY);
		codeMap.put(-10245, UNSUPPORTED_STREAM_IN_DEEP_INSERT);
		codeMap.put(-10246, MODIFYING_STREAM_IN_BATCH);
		codeMap.put(-10247, DEFINING_QUERY_CHANGED);
		codeMap.put(-10248, SERVICE_ROOT_CHANGED);
		codeMap.put(-10249, NON_NSSTRING_CUSTOM_HEADER);
		codeMap.put(-10250, NOT_HANDLE_COMPLEX_TYPE_PROPERTY);
		codeMap.put(-10251, NOT_HANDLE_UNKNOWN_TYPE);
		codeMap.put(-10252, ERROR_ENCODING_JSON);
		codeMap.put(-10253, NO_ESET_FOR_ETYPE);
		codeMap.put(-10254, AMBIGUOUS_ESET_FOR_ETYPE);
		codeMap.put(-10255, REGISTER_NON_STREAM_REQUEST);
		codeMap.put(-10256, INVALID_STORE_PATH_SCP);
		codeMap.put(-10257, INVALID_PAGE_SIZE_SCP);
		// The jump from -10257 to -10259 matches the missing -10258 constant.
		codeMap.put(-10259, INVALID_VALUE);
		codeMap.put(-10260, DATA_TYPE_NOT_SUPPORTED_SCP);
		codeMap.put(-10261, EDMTYPE_NOT_SUPPORTED_SWIFT);
		codeMap.put(-10262, NO_READ_EDIT_LINK_FOR_DOWNLOADSTREAM);
		codeMap.put(-10263, NO_EDIT_LINK_FOR_UPLOADSTREAM);
		codeMap.put(-10264, INVALID_STREAM_TYPE_FOR_UPLOADSTREAM);
		codeMap.put(-10265, MANDATORY_COOKIES_NOT_AVAILABLE);
		codeMap.put(-10266, INVALID_SYSTEM_QUERY_OPTION);
		codeMap.put(-10267, NO_TARGET_ENTITY_FOR_DELETE_LINK);
		codeMap.put(-10268, UNABLE_TO_DETERMINE_URL);
		codeMap.put(-10269, INVALID_EDM_DECIMAL);
		codeMap.put(-10270, DUPLICATED_NESTED_LAMBDA_VARIABLE);
		codeMap.put(-10271, INVALID_LAMBDA_NAV_PATH);
		codeMap.put(-10272, NON_BOOLEAN_LAMBDA_EXPRESSION);
		codeMap.put(-10273, INVALID_LAMBDA_VARIABLE_USE);
		codeMap.put(-10274, JSON_SYNTAX_ERROR);
		codeMap.put(-10275, FIXING_REQUEST_NOT_SUPPORTED);
		codeMap.put(-10276, HTTP_HEADER_NOT_SUPPORTED);
		codeMap.put(-10277, READING_REQ_ENTITY_NOT_SUPPORTED);
		codeMap.put(-10278, INVALID_COMPLEX_TYPE);
		codeMap.put(-10279, INVALID_USE_OF_REMOVE_AFTER_UPLOAD);
		codeMap.put(-10280, REMOVE_AFTER_UPLOAD_NOT_SUPPORTED);
		codeMap.put(-10281, INVALID_BIND_ON_PRINCIPAL_ENTITY);
		codeMap.put(-10283, INVALID_HEADER_FORMAT);
		codeMap.put(-10284, INVALID_HEADER_FORMAT_NOT_KEY);
		codeMap.put(-10285, INVALID_HEADER_FORMAT_ENTITY_NOT_FOUND);
		codeMap.put(-10286, INVALID_HEADER_FORMAT_NOT_ENTITY);
		codeMap.put(-10287, INVALID_HEADER_FORMAT_FORMAT);
		codeMap.put(-10289, FAIL_TO_UPDATE_RELATIONSHIP);
		codeMap.put(-10290, FAIL_TO_REMOVE_RELATIONSHIP);
		codeMap.put(-10291, GET_AUTH_STREAM_PARMS_FAILURE);
		codeMap.put(-10292, FAILED_TO_CONNECT_TO_SERVER);
		codeMap.put(-10293, DELETING_ERROR_ARCHIVE_IN_BATCH);
		codeMap.put(-10294, ERROR_DELETE_ENTITY_NOT_EXIST);
		codeMap.put(-10295, ERROR_DELETE_STREAM_NOT_EXIST);
		codeMap.put(-10296, MISSING_INFO_FOR_TRANSACTION_MERGE);
		codeMap.put(-10297, INVALID_DEFINING_QUERY_NAME);
		codeMap.put(-10298, GENERATED_URL_FOR_DEFINING_QUERY);
		codeMap.put(-10299, INVALID_URL_FOR_DEFINING_QUERY);
		codeMap.put(-10300, NO_MEDIA_STREAMS_IN_URL);
		codeMap.put(-10301, URL_DOES_NOT_IDENTITY_SINGLE_ENTITY);
		codeMap.put(-10302, ILLEGAL_VALUE);
		codeMap.put(-10303, ERROR_CANCEL_NO_DOWNLOAD);
		codeMap.put(-10304, ERROR_CANCEL_NO_UPLOAD);
		codeMap.put(-10305, ERROR_SYSTEM_REFRESH_IN_PROGRESS);
		codeMap.put(-10306, NON_CONTENT_ID_REFERENCE_TO_NEW_ENTITY);
		codeMap.put(-10307, NON_CONTENT_ID_REFERENCE_TO_NEW_ENTITY_LINKS);
		codeMap.put(-10308, NON_CONTENT_ID_REFERENCE_TO_NEW_ENTITY_BINDS);
		codeMap.put(-10309, METADATA_NOT_LOADED);
		codeMap.put(-10310, ENTITY_SET_NOT_FOUND);
		codeMap.put(-10311, PROPERTY_NOT_FOUND_FULL_TYPE);
		codeMap.put(-10312, NAVIGATION_PROPERTY_NOT_FOUND_FULL_TYPE);
		codeMap.put(-10313, PROPERTY_NOT_FOUND_NS_TYPE);
		codeMap.put(-10314, SEND_STORE_FAILED);
		codeMap.put(-10315, UPSERTED_LAST_DOWNLOAD_WITH_ERROR_ARCHIVE);
		codeMap.put(-10316, SEND_STORE_NOT_SUPPORTED);
		codeMap.put(-10317, INVALID_TIMEOUT_VALUE);
		codeMap.put(-10318, INVALID_EDM_TYPE_TO_XSCRIPT);
		codeMap.put(-10319, INVALID_DATA_TYPE_FROM_XSCRIPT);
		codeMap.put(-10320, INVALID_RESPONSE_TYPE_TO_XSCRIPT);
		codeMap.put(-10321, INVALID_STORE_STATE);
		codeMap.put(-10322, INVALID_REQUEST_TYPE);
		codeMap.put(-10323, INVALID_MEDIA_TYPE);
		codeMap.put(-10324, NO_READ_EDIT_LINK_FOR_DELETESTREAM);
		codeMap.put(-10325, INVALID_BATCH_TYPE);
		codeMap.put(-10326, INVALID_ENTITY_OPERATION);
		codeMap.put(-10327, INVALID_LINK_OPERATION);
		codeMap.put(-10328, AUTHENTICATION_TIMEOUT);
		codeMap.put(-10329, INVALID_ENTITY_SET_WITH_PENDING);
		codeMap.put(-10330, INVALID_USE_OF_HAS_LOCAL_RELATIVES);
		codeMap.put(-10331, INVALID_USE_OF_HAS_RELATIVES_WITH_PENDING_CHANGES);
		// The jump from -10331 to -10333 matches the missing -10332 constant.
		codeMap.put(-10333, INVALID_STRING_TRANSACTION_ID);
		codeMap.put(-10334, NO_TRANSACTION_ID_ASSOCIATED);
		codeMap.put(-10335, TRANSACTION_ID_FROM_NEW_ENTITY);
		codeMap.put(-10336, INVALID_REQUEST_FOR_GENERATE_TRANSACTION_ID);
		codeMap.put(-10337, COULD_NOT_DETERMINE_ENTITY_ID_FOR_TRANSACTION_ID);
		codeMap.put(-10338, ERROR_ERROR_ARCHIVE_DELETE_WHILE_UPLOAD_IN_PROGRESS);
		codeMap.put(-10339, SYNC_FILE_OPERATION_INTERRUPTED);
		codeMap.put(-10340, SYNC_FILE_FAILED_SERVER_ERROR);
		codeMap.put(-10341, SYNC_FILE_FAILED_BAD_STATUS_RETRY);
		codeMap.put(-10342, SYNC_FILE_FAILED_BAD_STATUS);
		codeMap.put(-10343, SYNC_FILE_FAILED_AUTH_REQUIRED);
		codeMap.put(-10344, SYNC_FILE_FAILED_INVALID_CHARACTER);
		codeMap.put(-10345, SYNC_FILE_FAILED_HOST_NOT_FOUND);
		codeMap.put(-10346, SYNC_FILE_FAILED_SOCKET_CONNECT);
		codeMap.put(-10347, SYNC_FILE_COMMUNICATION_ERROR);
		codeMap.put(-10348, SYNC_FILE_DEFAULT);
		codeMap.put(-10349, SYNC_FILE_MAX_RETRY);
		codeMap.put(-10350, CREATE_READONLY_ENTITY_INSTANCE);
		codeMap.put(-10351, QUERY_ON_WRONG_ENTITYSET);
		codeMap.put(-10352, CANNOT_ACCESS_ENTITY_SET_DIRECTLY);
		codeMap.put(-10353, MISSING_ENTITY_ID);
		codeMap.put(-10354, NO_ENITITY_FOUND_WITH_ID);
		codeMap.put(-10355, ERROR_NOTHING_CAN_BE_UNDONE);
		codeMap.put(-10356, CLIENT_UPGRADE_NEEDED_FOR_UNDO);
		codeMap.put(-10358, JSON_INVALID_UNICODE_SEQUENCE);
		codeMap.put(-10359, INVALID_VALUE_DECIMAL_SCALE_TO_ZERO);
		codeMap.put(-10360, CONCURRENT_MEDIA_STREAM_MODIFICATIONS_NOT_SUPPORTED);
		codeMap.put(-10361, CONCURRENT_CHANGE_SET_WITH_MEDIA_STREAM_NOT_SUPPORTED);
		codeMap.put(-10362, ERROR_GENERATING_TEMP_TABLE);
		codeMap.put(-10363, INVALID_STRING_UPLOAD_CATEGORY);
		codeMap.put(-10364, GENERATE_ID_NOT_ALLOWED_WHEN_UPLOAD);
		codeMap.put(-10365, INVALID_REQUEST_FOR_GENERATE_UPLOAD_CATEGORY);
		codeMap.put(-10366, UPLOAD_CATEGORY_FROM_NEW_ENTITY);
		codeMap.put(-10367, NO_UPLOAD_CATEGORY_ASSOCIATED);
		codeMap.put(-10368, SERVER_LOST_DOWNLOAD);
		codeMap.put(-10369, NO_FUNCTION_IMPORT_FOR_URL);
		codeMap.put(-10370, FUNCTION_IMPORTS_NOT_SUPPORTED);
		codeMap.put(-10371, GET_FUNCTION_IMPORT_NOT_SUPPORTED);
		codeMap.put(-10372, INVALID_VALUE_TYPE);
		codeMap.put(-10373, INVALID_ENTITY_SET_OR_FUNCTION_IMPORT);
		codeMap.put(-10374, INVALID_FUNCTION_IMPORT_VERB);
		codeMap.put(-10375, INVALID_UPLOAD_CATEGORY);
		codeMap.put(-10376, INVALID_REQUEST_FOR_GENERATE_UPLOAD_CATEGOR_LODATA);
		codeMap.put(-10377, NO_UPLOAD_CATEGORY_ASSOCIATED_LODATA);
		codeMap.put(-10378, GENERATE_ID_NOT_ALLOWED_WHEN_UPLOAD_LODATA);
		codeMap.put(-10379, SYNC_FILE_FAILED_DOWNLOAD_CONFLICT);
		codeMap.put(-10380, SUBSET_DWONLOAD_ALREADY_IN_PROGRESS);
		codeMap.put(-10381, ILLEGAL_LITERAL_VALUE);
		codeMap.put(-10382, CONVERSION_ERROR);
		codeMap.put(-10383, INVALID_PARAMETER_TYPE_TIME_OF_DAY);
		codeMap.put(-10384, INVALID_PARAMETER_TYPE_DATE);
		codeMap.put(-10385, INVALID_DURATION_OPERATION);
		codeMap.put(-10386, INVALID_PATH_SEGMENT_AFTER_REF);
		codeMap.put(-10387, INVALID_KEY_PRED_BEFORE_REF);
		codeMap.put(-10388, MISSING_ID_FOR_DOLLAR_ENTITY);
		codeMap.put(-10389, INVALID_ID_QUERY_OPTION);
		codeMap.put(-10390, MISSING_ID_FOR_DELETE_REF);
		codeMap.put(-10391, INVALID_USE_OF_DOLLAR_ID);
		codeMap.put(-10392, ID_RESOURCE_PATH_MISMATCH);
		codeMap.put(-10393, DUPLICATE_CONTENT_ID);
		codeMap.put(-10394, ERROR_GENERATING_CONTENT_ID);
		codeMap.put(-10395, INVALID_PATH_SEGMENT_FOLLOWING_STAR);
		codeMap.put(-10396, UNSUPPORTED_ODATA_VERSION);
		codeMap.put(-10397, SYNC_FILE_FAILED_DEPLOY_FILE_NOT_FOUND);
		codeMap.put(-10398, ERROR_CANCEL_NO_OPERATION);
		codeMap.put(-10399, CHANGE_SEND_STORE_ENCRYPTIONKEY_FAILED);
		codeMap.put(-10400, SEND_STORE_WITH_NEW_ENCRYPTIONKEY_FAILED);
		codeMap.put(-10401, SEND_STORE_COPY_STORE_FAILED);
		codeMap.put(-10402, SEND_STORE_COPY_REQUEST_QUEUE_FAILED);
		codeMap.put(-10403, SEND_STORE_RENAME_FAILED);
		// Last entry, matching the last declared constant, SEND_STORE_GET_SIZE_FAILED.
		codeMap.put(-10404, SEND_STORE_GET_SIZE_FAILED);
	}

	/**
	 * The parameter order is code, authretry, httpStatusCode, message, which differs from the
	 * field declaration order. Swapping the boolean with either int fails to compile, but swapping
	 * code with httpStatusCode compiles without complaint.
	 */
	ErrorCode(int code, boolean authretry, final int httpStatusCode, String message) {
		this.code = code;
		this.message = message;
		this.authretry = authretry;
		this.httpStatusCode = httpStatusCode;
	}

	/**
	 * Looks up the constant whose code was registered in the static block. Returns OKAY (no HTTP
	 * status, no auth retry) for any number without an entry, including the gaps in the sequence.
	 * For example, getByCode(-10022) yields URL_SYNTAX_ERROR, while getByCode(-10002) yields OKAY
	 * because no constant uses that code. The int is boxed to an Integer key, and HashMap compares keys with equals, so any
	 * equal value matches.
	 */
	public static ErrorCode getByCode(int code) {
		// The map is written only during class initialization, which finishes before any caller
		// can reach this method, so lookups read a fully built table.
		return codeMap.getOrDefault(code, OKAY);
	}

	/**
	 * Returns the template with its placeholders intact, so the caller must supply arguments in
	 * template order. STORE_NOT_OPEN needs none, while INVALID_KEY_PROPERTY needs the position,
	 * the property, the namespace and the type name.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * For a constant the static block registers, getByCode(getCode()) returns that same constant.
	 * For example, STORE_NOT_OPEN gives -10058, which maps back to STORE_NOT_OPEN.
	 */
	public int getCode() {
		return code;
	}
    
    /**
     * A result of 0 means no status was assigned. It is not a valid HTTP status, so code that
     * builds a response from this value has to treat 0 separately.
     */
    public int getHTTPStatusCode() {
        return httpStatusCode;
    }

	/**
	 * Returns the authretry flag as given to the constructor. Constants with identical text can
	 * still differ here, as SYNC_FILE_FAILED_BAD_STATUS_RETRY and SYNC_FILE_FAILED_BAD_STATUS do.
	 */
	public boolean getAuthRetry() {
		return authretry;
	}
}
