package unnamed;

import javax.swing.JFrame;

/**
 * Holds a reference to a frame.
 */
public final class FrameHolder {

  /**
   * Public and mutable so the frame can be set after the holder is shared.
   */
  public JFrame frame;

  public FrameHolder(
    final JFrame newFrame) {
    this.frame = newFrame;
  }
}
