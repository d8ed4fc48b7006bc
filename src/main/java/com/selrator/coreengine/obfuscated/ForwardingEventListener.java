package com.selrator.coreengine.obfuscated;

/**
 * Forwards sensor events to a delegate, if one is set.
 *
 */
public class ForwardingEventListener implements CollisionDataSource {







  /**
   * Fixed at construction; when null, every forwardEvent call does nothing.
   */
  private final DataProcessor delegate;
  /**
   * @param delegate The receiver of the forwarded events, may be null.
   *
   */
  public ForwardingEventListener(DataProcessor delegate) {
    this.delegate = delegate;
  }
  /**
   * @param event A data object holding sensor info.
   */
  @Override
  public void dispatchAccelerometer(final MotionSampleWithMagnitude event) {

    // Each overload is picked by the event's type at compile time and maps to exactly one dispatch
    // method.
    if (delegate == null)
      return;
    delegate.dispatchAccelerometer(event);
  }

  /**
   * @param event A data object holding sensor info.
   */
  @Override
  public void dispatchBarometer(final PressureReading event) {
    if (delegate == null)
      return;
    delegate.dispatchBarometer(event);
  }

  /**
   * @param event A data object holding sensor info.
   */
  @Override
  public void dispatchGyroscope(final ThreeAxisSensorData event) {
    if (delegate == null)
      return;
    delegate.dispatchGyroscope(event);
  }

  /**
   * @param event A data object holding sensor info.
   */
  @Override
  public void dispatchLocation(final GpsSensorData event) {
    if (delegate == null)
      return;
    delegate.dispatchLocation(event);
  }
}
