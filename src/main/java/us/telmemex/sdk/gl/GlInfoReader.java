/*
 * Reads the OpenGL version, renderer, vendor and extension list by setting up a temporary EGL
 * display, pbuffer surface and context, making the context current and querying the GLES strings.
 * Each setup step that fails throws, and one catch swallows every throwable, so the method returns
 * null when setup fails before the result object exists. The finally block releases the surface,
 * context and display in reverse order of creation, each in its own try so that one failure does
 * not stop the rest.
 */
package us.telmemex.sdk.gl;

import strings.StringDecoder;

import android.opengl.EGL14;
import android.opengl.GLES10;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import us.telmemex.sdk.model.LabeledItems;

public class GlInfoReader {
    private static final String TAG = GlInfoReader.class.getSimpleName();

    public static LabeledItems readGlInfo() {
        LabeledItems info = null;

        EGL10 egl = null;
        EGLDisplay display = null;
        EGLContext context = null;
        EGLSurface surface = null;

        try {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == null) {
                throw new NullPointerException(StringDecoder.decode(""));
            }

            // eglInitialize fills in the major and minor version here, and the values are not read
            // afterwards.
            final int[] version = new int[2];
            if (!egl.eglInitialize(display, version)) {
                throw new IllegalStateException(StringDecoder.decode(""));
            }

            final EGLConfig[] configs = new EGLConfig[1];
            final int[] num_config = new int[1];
            // The attribute list is empty, so any config the display offers matches, and only the
            // first one is taken.
            final int[] configSpec = new int[]{
                EGL10.EGL_NONE
            };
            if (!egl.eglChooseConfig(display, configSpec, configs, 1, num_config)) {
                throw new IllegalStateException(StringDecoder.decode(""));
            }
            if (num_config[0] == 0) {
                throw new IllegalStateException(StringDecoder.decode(""));
            }
            final EGLConfig config = configs[0];

            final int maxClientVersion = 3;
            // A pbuffer surface needs no window, so a context can be made current without any view
            // on screen.
            surface = egl.eglCreatePbufferSurface(display, config, new int[]{EGL10.EGL_NONE});
            if (surface == null) {
                throw new NullPointerException(StringDecoder.decode(""));
            }

            boolean success = false;
            // Tries client versions 3, 2, 1 and 0 in that order and stops at the first context
            // that can be made current. The GL strings therefore come from the highest version the
            // device accepts; for example, if version 3 fails and 2 succeeds, the loop breaks with
            // version 2.
            for (int clientVersion = maxClientVersion; clientVersion >= 0; clientVersion--) {
                final int[] attribList = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
                context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribList);
                if (context == null) {
                    continue;
                }
                if (egl.eglMakeCurrent(display, surface, surface, context)) {
                    success = true;
                    break;
                }
            }

            // Reached when every version either failed to create a context or could not be made
            // current.
            if (!success) {
                throw new IllegalStateException(StringDecoder.decode(""));
            }

            // Created only after a current context exists, so a null return means setup failed.
            info = new LabeledItems();
            info.setVersion(GLES10.glGetString(GLES10.GL_VERSION));
            info.setRenderer(GLES10.glGetString(GLES10.GL_RENDERER));
            info.setVendor(GLES10.glGetString(GLES10.GL_VENDOR));

            info.setExtensions(new ArrayList<String>());
            // GL_EXTENSIONS comes back as one string, which is split on a decoded separator with
            // each part trimmed. If glGetString returns null here, split throws, and the method
            // returns info with version, renderer and vendor set but an empty extension list.
            final String[] exts = GLES10.glGetString(GLES10.GL_EXTENSIONS).split(StringDecoder.decode(""));
            for (final String ext : exts) {
                info.getExtensions().add(ext.trim());
            }
        } catch (Throwable t) {
            // Any failure yields null or whatever was gathered so far.
        } finally {
            // Each resource is released only when both it and the display were obtained.
            if (display != null && surface != null) {
                // Don't care about throwing exceptions.
                try { egl.eglDestroySurface(display, surface); } catch (Throwable t) { }
            }
            if (display != null && context != null) {
                try { egl.eglDestroyContext(display, context); } catch (Throwable t) { }
            }
            if (display != null) {
                try { egl.eglTerminate(display); } catch (Throwable t) { }
            }
        }

        return info;
    }
}
