/*
 * Visitor that forwards each kind of sensor sample to the matching DataReceiver dispatch method,
 * but only while the kernel callbacks report enabled. If the sink is null, samples are dropped.
 * kernelState is read on every visit and must not be null.
 */
package com.selrator.coreengine.obfuscated;

public class KernelDataReceiver implements SensorDataVisitor {
    private final DataReceiver                  kernelSink;
    private KernelCallbacks kernelState;

    @Override
    public void visit( final MotionSampleWithMagnitude data ) {
        if ( kernelState.isEnabled() && null != kernelSink ) { kernelSink.dispatchMotionMagnitude( data ); }
    }

    @Override
    public void visit( final MotionSampleBase data ) {
        if ( kernelState.isEnabled() && null != kernelSink ) { kernelSink.dispatchMotionSample( data ); }
    }

    @Override
    public void visit( final ThreeAxisSensorData data ) {
        if ( kernelState.isEnabled() && null != kernelSink ) { kernelSink.dispatchThreeAxisData( data ); }
    }

    @Override
    public void visit( final GpsSensorData data ){
        // GPS samples go through the location dispatch path.
        if ( kernelState.isEnabled() && null != kernelSink ) { kernelSink.dispatchLocation( data ); }
    }

    public KernelDataReceiver( final KernelCallbacks kernelState, DataReceiver sink ) {
        kernelSink = sink;
        this.kernelState = kernelState;
        kernelState.logTagged( true, "KDR", "constructor", new String[]{ "KernelDataReceiver has been called" } );
    }
}
