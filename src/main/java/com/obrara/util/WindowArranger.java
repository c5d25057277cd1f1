package com.obrara.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Arranges the internal frames of a desktop that are shown and not iconified, in the order of
 * their titles.
 */
public final class WindowArranger {

    /** Frames one above the other, each as wide as the desktop. */
    public static final int TILE_HORIZONTALLY = 0;

    /** Frames side by side, each as high as the desktop. */
    public static final int TILE_VERTICALLY = 1;

    /** Frames overlapping, each moved down and right of the one before, the last on top. */
    public static final int CASCADE = 2;

    /** How far each cascaded frame is moved from the one before. */
    private static final int CASCADE_STEP = 24;

    private WindowArranger() {
    }

    /**
     * Only frames that are shown and not iconified are moved; with none, nothing happens.
     */
    public static void tileFrames(final JDesktopPane desktop, final int mode) {
        final List frames = new ArrayList();
        for (JInternalFrame frame : desktop.getAllFrames()) {
            if (frame.isVisible() && !frame.isIcon()) {
                frames.add(frame);
            }
        }
        Collections.sort(frames, new InternalFrameTitleComparator());
        final int n = frames.size();
        final int width = desktop.getWidth();
        final int height = desktop.getHeight();
        for (int i = 0; i < n; i++) {
            final JInternalFrame frame = (JInternalFrame) frames.get(i);
            switch (mode) {
            case TILE_HORIZONTALLY:
                // Each strip ends where the next one begins, so rounding leaves no gap. For
                // example, a height of 100 with 3 frames gives tops 0, 33 and 66 and heights 33,
                // 33 and 34.
                frame.setBounds(0, i * height / n, width, (i + 1) * height / n - i * height / n);
                break;
            case TILE_VERTICALLY:
                frame.setBounds(i * width / n, 0, (i + 1) * width / n - i * width / n, height);
                break;
            case CASCADE:
                // Every frame is shrunk by n - 1 steps, so the lower right corner of the last
                // frame meets the desktop's.
                frame.setBounds(i * CASCADE_STEP, i * CASCADE_STEP, width - (n - 1) * CASCADE_STEP,
                                height - (n - 1) * CASCADE_STEP);
                // Frames are brought forward in order, so the last one ends on top.
                frame.moveToFront();
                break;
            default:
                throw new IllegalArgumentException("Unknown mode " + mode);
            }
        }
    }
}
