// Stands in for Fotoapparat's FrameProcessor (io.fotoapparat:fotoapparat, not served): gets each preview frame.
package io.fotoapparat.preview;

public interface FrameProcessor {
    void process(Frame frame);
}
