package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sap.cloud.mobile.foundation.common.DiscoveryServiceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class loads configuration information.
 */
public final class ConfigurationLoader extends HandlerThread {
    /**
     * Message codes for this thread's own handler, dispatched by handleLooperMessage. They are
     * separate from the 1, 2 and 3 codes sent to the callback's handler.
     */
    static final int MESSAGE_START_LOAD_CONFIG = 1;
    static final int MESSAGE_PROCESS_REQUESTED_INPUT = 2;
    private static final Logger logger = LoggerFactory.getLogger(ConfigurationLoader.class);
    private final ConfigurationLoaderCallback callback;

    private final ConfigurationPersister persistenceMethod;

    private final ProviderIdentifier[] providerIdentifiers;

    private final ConfigurationProvider[] providers;

    /**
     * Created in onLooperPrepared on this thread's looper. It stays null until the thread has
     * started and its looper is ready.
     */
    private Handler handler = null;

    private final UserInputs initialUserInputs;

    private final UserInputs requestedInputs;

    /**
     * Set per run: onLooperPrepared installs the message-based variant and testLoadConfiguration
     * installs the direct one. The worker uses it without a null check, so it must be set before
     * any processing starts.
     */
    private CallbackInvocation callbackInvocation = null;

    /**
     * Position in workingProviderList. It is reset to 0 when a run starts, when it resumes after
     * input, and after each full pass, so every pass walks the list from the front.
     */
    private int providerIndex = 0;

    /**
     * Per-run copy of providers. A provider that needs no input is removed once it has been tried
     * without data, so a pass resumed after input does not call it again. Removal shifts the next
     * provider into the current index, which is why only skipped providers advance providerIndex.
     */
    private ArrayList<ConfigurationProvider> workingProviderList = null;

    /**
     * Primary constructor. Sets up tasks common to the other constructors.
     *
     * @param callback the required callback.
     * @param providers the required list of <code>ConfigurationProvider</code> objects, listed in the order the provider is to be processed.
     * @param persistenceMethod the required persistence method object.
     * @param userInputs the optional input data. May not be <code>null</code>.
     */
    public ConfigurationLoader(final ConfigurationLoaderCallback callback, final ConfigurationProvider[] providers, final ConfigurationPersister persistenceMethod,
                                final UserInputs userInputs) {
        super("LoadConfiguration");

        this.callback = callback;
        this.persistenceMethod = persistenceMethod;
        this.initialUserInputs = userInputs;

        // Fields are assigned before these checks, but a null argument still ends construction
        // with a NullPointerException.
        Objects.requireNonNull(callback, "The required parameter \"callback\" is missing.");
        Objects.requireNonNull(providers, "The required parameter \"providers\" is missing.");
        Objects.requireNonNull(persistenceMethod, "The required parameter \"persistenceMethod\" is missing.");
        Objects.requireNonNull(userInputs, "The required parameter \"userInputs\" is missing.");

        this.requestedInputs = new UserInputs();
        // Cloned so later changes to the caller's array do not change the queue. The provider
        // objects themselves are shared.
        this.providers = providers.clone();
        this.providerIdentifiers = new ProviderIdentifier[providers.length];
        int index = 0;
        for (final ConfigurationProvider provider : this.providers) {
            Objects.requireNonNull(provider, "At least one of the specified providers is null.");
            // Identifiers key requestedInputs and the worker's input lookups, so a null identifier
            // is rejected here rather than failing in the middle of a run.
            Objects.requireNonNull(provider.getProviderIdentifier(), "One or more of the providers in the queue is returning a null ProviderIdentifier.");

            this.providerIdentifiers[index++] = provider.getProviderIdentifier();
            // requestedInputs collects the expected input of every provider that needs any.
            // onInputRequired and onError report it, and sanitizeUserInputs checks supplied keys
            // against it.
            if (providerNeedsInput(provider)) {
                this.requestedInputs.addProvider(provider.getProviderIdentifier(), provider.getExpectedInput());
            }
        }
    }

    /**
     * Public constructor for default providers and default persistence method.
     *
     * @param context the required Android Context.
     * @param callback the required callback.
     */
    public ConfigurationLoader(final Context context, final ConfigurationLoaderCallback callback) {
        this(callback, buildDefaultProviderQueue(context), new DefaultPersistenceMethod(context), new UserInputs());
    }

    /**
     * Public constructor for overridden discovery service URL and default persistence method.
     *
     * @param context the required Android Context.
     * @param discoveryServiceUrlStr the discovery service URL to be used by the <code>DiscoveryServiceConfigurationProvider</code> object.
     * @param callback the required callback.
     */
    public ConfigurationLoader(final Context context, final String discoveryServiceUrlStr, final ConfigurationLoaderCallback callback) {
        this(callback, buildDefaultProviderQueue(context, discoveryServiceUrlStr), new DefaultPersistenceMethod(context), new UserInputs());
    }

    /**
     * Public constructor for default providers and default persistence method (can be used to initialize the user input).
     *
     * @param context the required Android Context.
     * @param callback the required callback.
     * @param userInputs the optional input data. May not be <code>null</code>.
     */
    public ConfigurationLoader(final Context context, final ConfigurationLoaderCallback callback, final UserInputs userInputs) {
        this(callback, buildDefaultProviderQueue(context), new DefaultPersistenceMethod(context), userInputs);
    }

    /**
     * Public constructor for default providers and default persistence method (can be used to initialize the user input) for overridden discovery service URL.
     *
     * @param context the required Android Context.
     * @param discoveryServiceUrlStr the discovery service URL to be used by the <code>DiscoveryServiceConfigurationProvider</code> object.
     * @param callback the required callback.
     * @param userInputs the optional input data. May not be <code>null</code>.
     */
    public ConfigurationLoader(final Context context, final String discoveryServiceUrlStr, final ConfigurationLoaderCallback callback, final UserInputs userInputs) {
        this(callback, buildDefaultProviderQueue(context, discoveryServiceUrlStr), new DefaultPersistenceMethod(context), userInputs);
    }

    /**
     * Public constructor for specified providers and default persistence method.
     *
     * @param context the required Android Context.
     * @param callback the required callback.
     * @param providers the required list of <code>ConfigurationProvider</code> objects, listed in the order the provider is to be processed.
     */
    public ConfigurationLoader(final Context context, final ConfigurationLoaderCallback callback, final ConfigurationProvider[] providers) {
        this(callback, providers, new DefaultPersistenceMethod(context), new UserInputs());
    }

    /**
     * Public constructor for specified providers and default persistence method.
     *
     * @param context the required Android Context.
     * @param callback the required callback.
     * @param providers the required list of <code>ConfigurationProvider</code> objects, listed in the order the provider is to be processed.
     * @param userInputs the optionally initialize input data. May not be <code>null</code>.
     */
    public ConfigurationLoader(final Context context, final ConfigurationLoaderCallback callback, final ConfigurationProvider[] providers, final UserInputs userInputs) {
        this(callback, providers, new DefaultPersistenceMethod(context), userInputs);
    }

    /**
     * Public constructor for specified persistence method and default providers.
     *
     * @param context the required Android Context.
     * @param callback the required callback.
     * @param persistenceMethod the required persistence method object.
     */
    public ConfigurationLoader(final Context context, final ConfigurationLoaderCallback callback, final ConfigurationPersister persistenceMethod) {
        this(callback, buildDefaultProviderQueue(context), persistenceMethod, new UserInputs());
    }

    /**
     * Public constructor for overridden discovery service URL and specified persistence method.
     *
     * @param context the required Android Context.
     * @param discoveryServiceUrlStr the discovery service URL to be used by the <code>DiscoveryServiceConfigurationProvider</code> object.
     * @param callback the required callback.
     * @param persistenceMethod the required persistence method object.
     */
    public ConfigurationLoader(final Context context, final String discoveryServiceUrlStr, final ConfigurationLoaderCallback callback,
                               final ConfigurationPersister persistenceMethod) {
        this(callback, buildDefaultProviderQueue(context, discoveryServiceUrlStr), persistenceMethod, new UserInputs());
    }

    /**
     * Public constructor for specified persistence method (can be used to initialize the user input) and default providers.
     *
     * @param context the required Android Context.
     * @param callback the required callback.
     * @param persistenceMethod the required persistence method object.
     * @param userInputs the optional input data. May not be <code>null</code>.
     */
    public ConfigurationLoader(final Context context, final ConfigurationLoaderCallback callback, final ConfigurationPersister persistenceMethod,
                               final UserInputs userInputs) {
        this(callback, buildDefaultProviderQueue(context), persistenceMethod, userInputs);
    }

    /**
     * Public constructor for specified persistence method (can be used to initialize the user input) and default providers for overridden discovery service URL.
     *
     * @param context the required Android Context.
     * @param discoveryServiceUrlStr the discovery service URL to be used by the <code>DiscoveryServiceConfigurationProvider</code> object.
     * @param callback the required callback.
     * @param persistenceMethod the required persistence method object.
     * @param userInputs the optional input data. May not be <code>null</code>.
     */
    public ConfigurationLoader(final Context context, final String discoveryServiceUrlStr, final ConfigurationLoaderCallback callback,
                               final ConfigurationPersister persistenceMethod, final UserInputs userInputs) {
        this(callback, buildDefaultProviderQueue(context, discoveryServiceUrlStr), persistenceMethod, userInputs);
    }

    /**
     * Public constructor for specified providers and persistence method.
     *
     * @param callback the required callback.
     * @param providers the required list of <code>ConfigurationProvider</code> objects, listed in the order the provider is to be processed.
     * @param persistenceMethod the required persistence method object.
     */
    public ConfigurationLoader(final ConfigurationLoaderCallback callback, final ConfigurationProvider[] providers, final ConfigurationPersister persistenceMethod) {
        this(callback, providers, persistenceMethod, new UserInputs());
    }

    /**
     * @return the array of <code>ProviderIdentifier</code> objects identifying the providers that will be used to obtain configuration information.
     */
    public ProviderIdentifier[] getProviders() {
        // A copy, so callers cannot replace entries of the internal array.
        return providerIdentifiers.clone();
    }

    /**
     * @return the configured callback object.
     */
    public ConfigurationLoaderCallback getCallback() {
        return callback;
    }

    /**
     * @return the configured persistence method object.
     */
    public ConfigurationPersister getPersistenceMethod() {
        return persistenceMethod;
    }

    /**
     * Begins loading configuration information.
     * <p>
     * For each <code>ConfigurationProvider</code> object in the queue, this method checks the provider's expected input to determine if the provider needs input to
     * obtain the information. If the provider requires no input, this method calls <code>ConfigurationProvider.provideConfiguration</code> using empty data.
     * If the provider requires input and the loader has appropriate input for that provider, <code>ConfigurationProvider.provideConfiguration</code> is called with that data.
     * </p><p>
     * When <code>provideConfiguration</code> returns configuration data, the persistence method is called to persist it and this object's callback's <code>onCompletion</code>
     * method is called. If the provider indicated failure, the callback's <code>onError</code> method is called.
     * </p><p>
     * If a provider requires input and the user has not supplied any, the callback's <code>onInputRequired</code> method is called. The application can call
     * <code>processRequestedInputs</code> to resume processing the queue.
     * </p>
     *
     * @return <code>true</code> if the method started the LoadConfiguration thread. <code>false</code> if the method was called while the thread is running.
     *
     * @see ConfigurationLoader#processRequestedInputs
     */
    public boolean loadConfiguration() {
        boolean result = false;

        // A thread can be started only once. After a completed run isAlive is false again and
        // start() throws IllegalThreadStateException, so each loader performs a single load.
        if (!this.isAlive()) {
            logger.debug("Starting LoadConfiguration thread.");
            this.start();
            result = true;
        }

        return result;
    }

    /* package */ void testLoadConfiguration() {
        // Runs the whole load synchronously on the calling thread. Callbacks are invoked directly,
        // with no looper or handler involved.
        this.callbackInvocation = new TestCallbackInvocation();
        this.loadConfigurationStart();
    }

    /**
     * This method is called to supply processing with any user inputs requested by a call to <code>onInputRequired</code>.
     *
     * @param userInputs the user-supplied input data.
     *
     * @return <code>true</code> if the data was successfully enqueued for processing. <code>false</code> if an error was encountered.
     */
    public boolean processRequestedInputs(final UserInputs userInputs) {
        boolean result = false;

        // Input is accepted only while the thread runs. Posting it to the loader thread keeps all
        // worker state on that one thread. Once sendCompletion has quit the thread, this returns
        // false.
        if (this.isAlive()) {
            logger.debug("Handing requested input data to the LoadConfiguration thread.");
            final Message inputMessage = this.handler.obtainMessage(MESSAGE_PROCESS_REQUESTED_INPUT, userInputs);
            if (this.handler.sendMessage(inputMessage)) {
                result = true;
            } else {
                logger.error("Failed to queue process requested input message.");
            }
        }

        return result;
    }

    /* package */ boolean testProcessRequestedInputs(final UserInputs userInputs) {
        // Resumes directly on the calling thread. It shares state with testLoadConfiguration and
        // is meant to follow it.
        this.loadConfigurationAfterInputRequested(userInputs);
        return true;
    }

    @SuppressWarnings("HandlerLeak")
    @Override
    protected void onLooperPrepared() {
        // The handler is bound to this thread's looper, so both message types are processed here,
        // in the order they were posted.
        this.handler = new Handler(this.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                return ConfigurationLoader.this.handleLooperMessage(msg);
            }
        });

        // Set before the start message is queued. That message is handled only after this method
        // returns and the loop begins.
        this.callbackInvocation = new RealCallbackInvocation();

        if (!this.handler.sendEmptyMessage(MESSAGE_START_LOAD_CONFIG)) {
            logger.error("Failed to queue start load configuration message.");
        }
    }

    /**
     * Order matters: providers are tried in array order, and the first one that yields data ends
     * the run.
     */
    private static ConfigurationProvider[] buildDefaultProviderQueue(final Context context) {
        return new ConfigurationProvider[] {
            new ManagedConfigurationProvider(context),
            new FileConfigurationProvider(context),
            new DiscoveryServiceConfigurationProvider(context),
            new JsonConfigurationProvider()
        };
    }

    private static ConfigurationProvider[] buildDefaultProviderQueue(final Context context, final String discoveryServiceUrlStr) {
        DiscoveryServiceProvider.set(discoveryServiceUrlStr);
        return new ConfigurationProvider[] {
            new ManagedConfigurationProvider(context),
            new FileConfigurationProvider(context),
            new DiscoveryServiceConfigurationProvider(context),
            new JsonConfigurationProvider()
        };
    }

    private static boolean providerNeedsInput(final ConfigurationProvider provider) {
        // A provider needs input when its expected-input set is non-empty. getExpectedInput must
        // not return null.
        return !provider.getExpectedInput().isEmpty();
    }

    /**
     * <p>
     * Handle messages sent to this thread.
     * </p>
     *
     * @param msg the message.
     *
     * @return <code>true</code> if the message was handled, <code>false</code> for an unexpected message.
     */
    private boolean handleLooperMessage(final Message msg) {
        boolean result = true;

        switch (msg.what) {
            case MESSAGE_START_LOAD_CONFIG:
                logger.debug("Starting LoadConfiguration processing.");
                this.loadConfigurationStart();
                break;
            case MESSAGE_PROCESS_REQUESTED_INPUT:
                logger.debug("Continuing LoadConfiguration processing after getting input.");
                this.loadConfigurationAfterInputRequested((UserInputs) msg.obj);
                break;
            default:
                // Returning false lets the Handler fall back to its own handleMessage.
                result = false;
                logger.error("Received unexpected message, \"{}\".", msg.what);
                break;
        }

        return result;
    }

    /**
     * <p>
     * Worker to start configuration loading.
     * This method initializes the processing state and then calls <code>loadConfigurationWorker</code> to initiate processing.
     * </p>
     */
    private void loadConfigurationStart() {
        // A fresh copy for each start, so removals from an earlier pass do not carry over.
        this.workingProviderList = new ArrayList<>(Arrays.asList(this.providers));
        this.providerIndex = 0;

        // Initial inputs count as supplied only when non-empty. Otherwise the first provider that
        // needs input triggers onInputRequired.
        this.loadConfigurationWorker(!this.initialUserInputs.isEmpty(), this.initialUserInputs);
    }

    /**
     * <p>
     * Worker to resume configuration loading after processing has paused to collect user input. This method first resets the provider index to process from the first provider
     * in the work list. It then calls <code>loadConfigurationWorker</code> to resume processing.
     * </p>
     *
     * @param userInputs the input containing data to be used to retrieve configuration details by a provider that expects input.
     */
    private void loadConfigurationAfterInputRequested(final UserInputs userInputs) {
        this.providerIndex = 0;

        // Inputs are always treated as supplied here, even when empty or null. A provider that
        // needs input is therefore never asked for input a second time; without a usable value it
        // is skipped.
        this.loadConfigurationWorker(true, userInputs);
    }

    /**
     * <p>
     * Worker to loop through the list of providers to retrieve configuration information.
     * </p>
     * The code will loop until one or more of the following occurs:
     * <ul>
     *     <li>A provider successfully returns configuration data</li>
     *     <li>A provider that expects no input successfully returns no data and there are no more providers</li>
     *     <li>A provider that expects no input encounters an error</li>
     *     <li>A provider that expects input was not supplied input</li>
     *     <li>A provider that expects input returns no data or encounters an error</li>
     * </ul>
     *
     * <p>
     * Each exit condition results in a callback to the client.
     * </p>
     *
     */
    private void loadConfigurationWorker(final boolean inputsSupplied, final UserInputs userInputs) {
        // Inputs are filtered once per call. If none of their keys belongs to a provider that
        // needs input, an empty set is used for the whole call.
        final UserInputs sanitizedInputs = this.sanitizeUserInputs(userInputs, this.requestedInputs);
        ConfigurationProvider fetcher = null;
        boolean configFound = false;

        while (true) {
            if (!configFound && (this.providerIndex < this.workingProviderList.size())) {
                fetcher = this.workingProviderList.get(this.providerIndex);
                final boolean needsInput = providerNeedsInput(fetcher);
                logger.debug("Trying provider[{}], \"{}\", needs input = {}, input has values = {}", this.providerIndex,
                        fetcher.getProviderIdentifier().getIdentifierString(), needsInput, !UserInputs.isNullOrHasNoValues(sanitizedInputs));

                ProviderInputs providerInputs = null;
                boolean hasInput = true;
                // When nothing was supplied, a provider that needs input pauses the run. The
                // thread stays alive, and processRequestedInputs restarts the pass from index 0.
                if (needsInput) {
                    if (inputsSupplied) {
                        providerInputs = sanitizedInputs.getInputs(fetcher.getProviderIdentifier());
                        // If the supplied inputs hold no values for this provider, it is skipped
                        // rather than reported as an error.
                        hasInput = !ProviderInputs.isNullOrHasNoValues(providerInputs);
                    } else {
                        this.callbackInvocation.sendInputRequired(this, this.requestedInputs);
                        return;
                    }
                }

                if (hasInput) {
                    // Providers that need no input are always called with an empty ProviderInputs,
                    // never null.
                    if (null == providerInputs) {
                        providerInputs = new ProviderInputs();
                    }
                    ProviderConfiguration providerConfiguration = fetcher.provideConfiguration(providerInputs);
                    logger.debug("Get provider configuration: success = {}, has data = {}", providerConfiguration.getProviderSuccess(),
                            providerConfiguration.hasConfigurationData());
                    if (providerConfiguration.hasConfigurationData()) {
                        // A persistence failure is only logged. The run still completes as found,
                        // with this provider as origin.
                        try {
                            this.persistenceMethod.persistConfiguration(providerConfiguration.getConfiguration());
                        } catch (final ConfigurationPersistenceException ex) {
                            logger.error("Encountered exception persisting configuration data");
                        }
                        configFound = true;
                    } else if (needsInput) {
                        // A provider that was given input must return data. Success without data
                        // becomes INPUT_EXPECTED_SUCCESS_NO_DATA and is reported through onError
                        // like a failure.
                        if (providerConfiguration.getProviderSuccess()) {
                            logger.error("Input expected provider returned success with no data.");
                            providerConfiguration = new ProviderConfiguration(ConfigurationProviderError.INPUT_EXPECTED_SUCCESS_NO_DATA);
                        }
                        this.callbackInvocation.sendInputError(this, fetcher.getProviderIdentifier(), this.requestedInputs, providerConfiguration.getReturnError());
                        return;
                    } else {
                        // Removed before the error check, so a resumed pass never calls it again.
                        // No index increment is needed because removal moves the next provider
                        // into this slot.
                        this.workingProviderList.remove(fetcher);
                        if (!providerConfiguration.getProviderSuccess()) {
                            this.callbackInvocation.sendInputError(this, fetcher.getProviderIdentifier(), this.requestedInputs, providerConfiguration.getReturnError());
                            return;
                        }
                    }
                } else {
                    // Only a provider skipped for lack of input stays in the list; it may be tried
                    // on a later pass.
                    this.providerIndex++;
                }
                continue;
            }

            // Reached when data was found or the scan has passed the end of the list.
            final boolean allRemainingSkipped = this.providerIndex >= this.workingProviderList.size();
            this.providerIndex = 0;
            // Completes when data was found, every provider was tried and removed, there are no
            // usable inputs, or every provider still in the list was skipped in this pass, since
            // another pass with the same inputs would skip them again.
            if (configFound || this.workingProviderList.isEmpty() || UserInputs.isNullOrHasNoValues(sanitizedInputs) || allRemainingSkipped) {
                // fetcher is the provider that produced the data, because configFound stops the
                // scan before fetcher changes. Without data the origin is null.
                final ProviderIdentifier providerId = configFound ? fetcher.getProviderIdentifier() : null;
                this.callbackInvocation.sendCompletion(providerId, configFound);
                return;
            }
        }
    }

    /**
     * <p>
     * Helper that returns the supplied <code>UserInputs</code> if at least one of its <code>ProviderIdentifier</code> keys is among the expected inputs, and empty
     * inputs otherwise.
     * </p><p>
     * Leaves the inner <code>ProviderInputs</code> untouched.
     * </p>
     *
     * @param userInputs The user inputs to be sanitized
     * @param expectedInputs The hash map of expected inputs
     *
     * @return the sanitized object.
     */
    private UserInputs sanitizeUserInputs(final UserInputs userInputs, final UserInputs expectedInputs) {
        // Null or valueless inputs become an empty set, so the worker never handles null.
        if (UserInputs.isNullOrHasNoValues(userInputs)) {
            return new UserInputs();
        }

        int foundProvider = 0;
        final Set<ProviderIdentifier> inputIdentifiers = userInputs.keySet();
        final Set<ProviderIdentifier> expectedIdentifiers = expectedInputs.keySet();

        for (final ProviderIdentifier curId : inputIdentifiers) {
            if (expectedIdentifiers.contains(curId)) {
                foundProvider++;
            }
        }
        if (0 == foundProvider) {
            logger.error("The supplied user inputs did not contain input for any appropriate providers.");
        }

        // All or nothing: if any key matches, the inputs are returned whole, including other keys.
        // Example: with expected keys {A, B}, supplied {A, C} returns {A, C}, while supplied {C}
        // returns an empty set.
        return (foundProvider > 0) ? userInputs : new UserInputs();
    }

    /**
     * Calls the callback directly on the current thread and never quits the thread. Used by the
     * test entry points.
     */
    private class TestCallbackInvocation implements CallbackInvocation {
        @Override
        public void sendCompletion(final ProviderIdentifier origin, final boolean hasConfiguration) {
            ConfigurationLoader.this.callback.onCompletion(origin, hasConfiguration);
        }

        @Override
        public void sendInputRequired(final ConfigurationLoader processor, final UserInputs requestedInputs) {
            ConfigurationLoader.this.callback.onInputRequired(processor, requestedInputs);
        }

        @Override
        public void sendInputError(final ConfigurationLoader processor, final ProviderIdentifier origin, final UserInputs requestedInputs,
                                   final ConfigurationProviderError configurationProviderError) {
            ConfigurationLoader.this.callback.onError(processor, origin, requestedInputs, configurationProviderError);
        }
    }

    /**
     * Hands each event to the callback's handler as a message, so callbacks run on that handler's
     * thread. The what codes 1, 2 and 3 and the obj/arg1 layout must match the code that reads
     * these messages.
     */
    private class RealCallbackInvocation implements CallbackInvocation {
        @Override
        public void sendCompletion(final ProviderIdentifier origin, final boolean hasConfiguration) {
            final Message callbackMsg = ConfigurationLoader.this.callback.handler.obtainMessage(1);
            callbackMsg.obj = origin;
            // The boolean travels as arg1: 1 when configuration was found, 0 when not.
            callbackMsg.arg1 = hasConfiguration ? 1 : 0;
            logger.debug("Sending completion callback message.");
            ConfigurationLoader.this.callback.handler.sendMessage(callbackMsg);
            // Completion is the only event that ends the thread. quitSafely lets messages that are
            // already due run first; after that, processRequestedInputs returns false.
            ConfigurationLoader.this.quitSafely();
            logger.debug("Ending LoadConfiguration thread.");
        }

        @Override
        public void sendInputRequired(final ConfigurationLoader processor, final UserInputs requestedInputs) {
            // The thread stays alive after this, so processRequestedInputs can resume the run.
            final Message callbackMsg = ConfigurationLoader.this.callback.handler.obtainMessage(2);
            callbackMsg.obj = new ConfigurationLoaderCallback.InputRequiredData(processor, requestedInputs);
            logger.debug("Sending input required callback message.");
            ConfigurationLoader.this.callback.handler.sendMessage(callbackMsg);
        }

        @Override
        public void sendInputError(final ConfigurationLoader processor, final ProviderIdentifier provider, final UserInputs requestedInputs,
                                   final ConfigurationProviderError error) {
            // The thread also stays alive after an error, and new inputs restart the pass from the
            // front.
            final Message callbackMsg = ConfigurationLoader.this.callback.handler.obtainMessage(3);
            callbackMsg.obj = new ConfigurationLoaderCallback.InputErrorData(processor, provider, requestedInputs, error);
            logger.debug("Sending input error callback message.");
            ConfigurationLoader.this.callback.handler.sendMessage(callbackMsg);
        }
    }

    private interface CallbackInvocation {
        void sendCompletion(ProviderIdentifier origin, boolean hasConfiguration);

        void sendInputRequired(ConfigurationLoader processor, UserInputs requestedInputs);

        void sendInputError(ConfigurationLoader processor, ProviderIdentifier provider, UserInputs requestedInputs, ConfigurationProviderError configurationProviderError);
    }
}
