// Stand-in for TensorFlow Lite's org.tensorflow.lite.Interpreter (its runtime is Android-native
// only and does not run on the JVM under Robolectric). Only the members DeeplabModel calls. It
// runs no model: run() leaves the output as the caller allocated it, so DeeplabModel finds no person.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public final class Interpreter implements AutoCloseable {

    private ByteBuffer model;

    public Interpreter(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            throw new IllegalArgumentException("Model ByteBuffer is null");
        }
        // Takes any non-null buffer unread, unlike TensorFlow Lite, which rejects an invalid
        // model.
        model = byteBuffer;
    }

    public void run(Object input, Object output) {
        if (model == null) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
    }

    @Override
    public void close() {
        model = null;
    }
}
