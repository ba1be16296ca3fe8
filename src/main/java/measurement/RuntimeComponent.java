/*
 * Gives each runtime part a one-time setup guarded by the initialized flag, plus checks that throw
 * IllegalStateException while that flag is false.
 */
package measurement;

/**
 * A part of the runtime that is set up once. register() counts it into the owner's expected
 * components and, unless it defers its setup to the start-up run, initializes it at once.
 */
public abstract class RuntimeComponent extends component.Component {
    /**
     * Set only after initialize() returns, so a setup that throws leaves it false.
     */
    public boolean initialized;

    protected RuntimeComponent(MeasurementRuntime owner) {
        super(owner);
    }

    /**
     * The component's own setup.
     */
    public abstract void initialize();

    /**
     * True for components whose initialize() the start-up run calls itself.
     */
    protected boolean defersInitialization() {
        return false;
    }

    public void register() {
        MeasurementRuntime runtime = (MeasurementRuntime) owner;
        // Counted before setup, so a deferred component shows in expectedComponents but not in
        // initializedComponents until something else sets it up.
        runtime.expectedComponents++;
        if (!defersInitialization()) {
            initializeOnce();
            runtime.initializedComponents.incrementAndGet();
        }
    }

    void initializeOnce() {
        if (initialized) {
            // A second attempt throws, whether it comes through register or a direct call.
            throw new IllegalStateException("Can't initialize twice");
        }
        initialize();
        initialized = true;
    }

    public void checkOnWorkerThread() {
        ((MeasurementRuntime) owner).worker.checkOnWorkerThread();
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
