package com.selrator.coreengine.obfuscated;

/**
 * DEK kernel manager.
 * Facade that wraps the kernel and forwards calls from the host to it.
 */
public class EngineFacade {

    /**
     * The Kernel.
     */
    final DekKernel kernel;


    /**
     * Each facade creates and owns its own kernel.
     */
    public EngineFacade() {
        kernel = new DekKernel();
    }

    /**
     * Gets kernel info.
     *
     * @return the kernel info
     */
    public SensorDataVisitor getKernelInfo() {
        return kernel.getRecorderManager();
    }

    /**
     * Gets kernel property.
     *
     * @param property the property
     * @return the kernel property
     */
    public String getKernelProperty(String property) {
        // The property string is passed straight to the kernel and its result is returned
        // unchanged.
        return kernel.startTripRecording2(property);
    }

    /**
     * Sets mode.
     *
     * @param mode the mode
     */
    public void setMode(int mode) {
        kernel.logCode(mode);
    }

    /**
     * This and the two setters below never pass null to the kernel. They print a message to
     * standard output instead.
     */
    public void setEventListener(DrivingEventListener eventListener) {
        if (eventListener != null)
            kernel.setEventListener(eventListener);
        else
            System.out.println("DEK_KM : setEventListener : event listener is null");
    }

    public void setFileIOAdapter(LocationBatchHandler fileIOAdapter){
        if (fileIOAdapter != null)
            kernel.setGpsDataWriter(fileIOAdapter);
        else
            System.out.println("DEK_KM : setFileIOAdapter : fileIOAdapter is null");
    }

    public void setLoggingAdapter(MessageLogger loggingAdapter) {
        if(loggingAdapter != null)
            kernel.setLogListener(loggingAdapter);
        else
            System.out.println("DEK_KM : setLoggingAdapter : logging adapter is null");
    }

    public TripRecord getKernelStatus(){
        return kernel.getCurrentTripSummary();
    }
}
