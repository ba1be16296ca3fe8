/*
 * Base for upload parts owned by an UploadController: it keeps the controller, gives each subclass
 * a private preferences file, and on register counts itself into the controller's expected and
 * initialized totals around initializeOnce.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A part of the upload controller, owned by the controller's runtime. register() counts it into
 * the controller and sets it up at once.
 */
public abstract class UploadComponent extends RuntimeComponent {
    public final UploadController controller;
    public SharedPreferences preferences;

    protected UploadComponent(UploadController controller) {
        super(controller.runtime);
        this.controller = controller;
    }

    /**
     * Opens the component's own preferences file, named after its class.
     */
    @Override
    public void initialize() {
        // The name comes from the runtime class, so UploadState opens measurement.UploadState and
        // each subclass gets its own file.
        preferences = controller.runtime.context.getSharedPreferences("measurement." + getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    @Override
    public void register() {
        controller.expectedComponents++;
        initializeOnce();
        controller.initializedComponents++;
    }
}
