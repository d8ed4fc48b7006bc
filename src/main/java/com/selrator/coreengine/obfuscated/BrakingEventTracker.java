/*
 * Detects hard braking from a sliding window of four GPS points. evaluate adds each point and,
 * once the window is full, computes a deceleration rate, in some cases after inserting synthetic
 * points between neighbours. A braking event is opened or deepened when that rate is at or below
 * the threshold and the window's first point is fast enough. The first detection builds a
 * TripStatisticsDetail, dispatches it and arms a timer, and later harder detections update the
 * object held in breakingEvent. When the timer fires, or start is called, endBreakingEvent hands
 * the event to addItem and resets the state, under the activePoints lock that evaluate also holds.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.remoteconfig.beans.eventconfig.AccelerationEventConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BrakingEventTracker extends TimeoutGate
{
    /**
     * Points recorded for the open event. Before a harder reading replaces them, each gets
     * addFlag(2) and the list is cleared. Its monitor is the lock shared by evaluate and
     * endBreakingEvent.
     */
    private final List<GpsSensorData> activePoints =new ArrayList<>();
    /**
     * Most recent points fed to evaluate. pushBreakingEvent reads indexes 0 to 3 of it, so nothing
     * is judged until it reports full at four entries.
     */
    private final BoundedList<GpsSensorData> pointWindow =new BoundedList<>(4);
    private Timer expiryTimer;
    /**
     * Holds a rate, not a time: the lowest rate pushed for the open event, or 0.0 when none is
     * open. evaluateWindow pushes only a rate below it, so each update to an open event must be a
     * harder deceleration.
     */
    private double brakeTimestamp;
    /**
     * Negative limit; a window's rate must be at or below it to count as braking.
     */
    private float decelThreshold =-3.17398f;
    /**
     * Delay in milliseconds before the expiry timer ends an open event.
     */
    private long suppressionMillis =10000;
    /**
     * Open event, or null; while null, evaluateWindow returns true and the next qualifying rate
     * creates and dispatches a new event.
     */
    private TripStatisticsDetail breakingEvent;
    /**
     * Set to window point 3 when an event opens and cleared when it ends.
     */
    private GpsSensorData breakingStartPoint;


    /**
     * Opens or updates the braking event for a qualifying rate. It always reads pointWindow, even
     * when evaluateWindow was handed a larger interpolated window. With isSimData true the start
     * and end are window points 1 and 3 and the event count becomes 101; otherwise points 0 and 2
     * are used. Only the call that creates the event dispatches it.
     */
    private void pushBreakingEvent(double rate, boolean isSimData)
    {
        boolean sendEvent =false;

        try
        {
            this.sink.logTagged(false,"BE_P", "pushBreakingEvent called",new String[0]);

            GpsSensorData startPoint =
                    this.pointWindow.get(0);
            GpsSensorData endPoint =
                    this.pointWindow.get(2);

            // First detection since the last reset: build the event, mark it for dispatch and arm
            // the timer. Updates do not re-arm it, so the event ends suppressionMillis after it
            // was opened, however many updates follow.
            if (this.breakingEvent ==null)
            {
                sendEvent =true;
                this.breakingEvent =new TripStatisticsDetail();
                this.breakingEvent.setName(this.name);

                GpsSensorData sensor =
                        this.pointWindow.get(3);
                // The distance first takes the rounded accuracy of point 3; fillEventFields below
                // replaces it with the haversine distance.
                this.breakingEvent
                        .setTotalDistance(
                                TripUtil.roundToInt(
                                        sensor.getAccuracy()));

                this.breakingEvent.setEventCount(-1);
                this.breakingStartPoint = sensor;

                scheduleExpiryTimer();
            }
            else
            {
                // Update case: the pair recorded for the earlier, weaker reading is flagged and
                // dropped before the new pair is recorded.
                for (GpsSensorData point : this.activePoints)
                {
                    point.addFlag(2);
                }
                this.activePoints.clear();
            }



            // Points 0 and 2 are recorded and flagged in both branches, even when the interpolated
            // branch takes its start and end from points 1 and 3.
            this.activePoints.add(this.pointWindow.get(0));
            this.activePoints.add(this.pointWindow.get(2));


            this.pointWindow.get(0).addFlag(2);
            this.pointWindow.get(2).addFlag(2);


            this.sink.logTagged(false,"BE_P", "pushBreakingEvent isInterpolatedPoint : "+isSimData,new String[0]);


            if (isSimData)
            {

                GpsSensorData start
                        = this.pointWindow.get(1);
                GpsSensorData end
                        = this.pointWindow.get(3);

                fillEventFields(start, end);
                this.breakingEvent.setEventCount(101);

                this.sink.logTagged(false,"BE_P", "pushBreakingEvent isInterpolatedPoint -true StartLocation : "+
                        LocationMath.formatLocation(start)+
                        " EndLocation :"+
                        LocationMath.formatLocation(end),new String[0]);
            }
            else
            {
                fillEventFields(startPoint, endPoint);

                this.sink.logTagged(false,"BE_P", "pushBreakingEvent isInterpolatedPoint- false StartLocation : "+
                        LocationMath.formatLocation(startPoint)+
                        " EndLocation : "+
                        LocationMath.formatLocation(endPoint),new String[0]);
            }
            this.breakingEvent.setCount(2);


            // The rate goes through toMph into the max speed field. It is also kept in
            // brakeTimestamp, so only a lower rate can update this event.
            this.breakingEvent.setMaxSpeed(LocationMath.toMph(rate));
            this.brakeTimestamp =rate;

            // Only a newly created event is dispatched here; endBreakingEvent later passes it to
            // addItem.
            if (sendEvent)
            {
                dispatchItem(this.breakingEvent);
            }
        }
        catch (Exception e)
        {
            // Failures are only logged, and fields set before the failure keep their values.
            DiagnosticLogger.logWithLevel(true,"BE_P", "pushBreakingEvent",
                    "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Copies timing, position and speed from the two points. createdAt gets the start time,
     * duration the end time, and averageSpeed their difference; for example, times 1000 and 4000
     * give 3000. Reason and notes both get the start speed, source gets the end speed, and
     * totalDistance gets the haversine distance between the two passed through toMph.
     */
    private void fillEventFields(GpsSensorData start, GpsSensorData end)
    {
        this.breakingEvent
                .setCreatedAt(start.getSensorTime());
        this.breakingEvent
                .setDuration(end.getSensorTime());
        this.breakingEvent.setAverageSpeed(this.breakingEvent.getDuration()-
                this.breakingEvent.getCreatedAt());
        this.breakingEvent.setStartAddress(LocationMath.formatLocation(start));
        this.breakingEvent.setEndAddress( LocationMath.formatLocation(end));
        this.breakingEvent.setReason( String.valueOf(start.getSpeedMph()));
        this.breakingEvent.setSource( String.valueOf(end.getSpeedMph()));
        this.breakingEvent.setNotes(this.breakingEvent.getReason());
        this.breakingEvent
                .setTotalDistance(
                        LocationMath.toMph(

                                TripUtil.haversineDistance(

                                        start.getLatitude(),
                                        start.getLongitude(),
                                        end.getLatitude(),
                                        end.getLongitude()

                                )
                        )
                );

    }
    /**
     * Reads the "acceleration" event config. When it is present, the threshold becomes the negated
     * absolute value, so 3.5 or -3.5 both give -3.5, and the window becomes seconds times 1000 as
     * a long, so 10 gives 10000. Without a config the field defaults stay.
     */
    public BrakingEventTracker(KernelCallbacks sink, String name)
    {
        super(sink, name);

        sink.logTagged(true,"BE_P", "constructor",new String[]{""+name});

        AccelerationEventConfig config =
                RemoteConfig.getEventConfigByName("acceleration",
                        AccelerationEventConfig.class);

        if (config !=null)
        {
            this.decelThreshold =
                    -Math.abs(
                            config.getDeaccelThreshold());

            this.suppressionMillis =
                    config.getSuppressionWindowSeconds()*1000L;
        }
    }

    /**
     * Adds the point and judges the window. Returns true while fewer than four points are held, or
     * when no event is open after judging. Returns false while an event is open or when
     * interpolation threw.
     */
    @Override
    protected boolean evaluate(GpsSensorData input)
    {
        boolean calculateEvent =false;
        boolean addInterpolatedPoint;
        int request ;


        this.pointWindow.add(input);

        if (!this.pointWindow.isFull())
        {
            return true;
        }


        synchronized (this.activePoints)
        {
            // When LocationMath.isSimulated() is true, interpolationType picks where synthetic
            // points go among the first three points. Request 1 places one between points 0 and 1,
            // request 2 one between points 1 and 2, and request 3 one in each gap. Any other value
            // judges the window unchanged.
            if (LocationMath.isSimulated())
            {
                GpsSensorData sensorDataFormat1=
                        this.pointWindow.get(0);
                GpsSensorData sensorDataFormat2 =
                        this.pointWindow.get(1);
                GpsSensorData sensorDataFormat3 =
                        this.pointWindow.get(2);

               request=LocationMath.interpolationType(
                                sensorDataFormat1,
                                sensorDataFormat2,
                                sensorDataFormat3,
                                this.sink);

                this.sink.logTagged(false,"BE_P", "processLocationUpdateInternal interpolationReq : "+
                        request,new String[0]);


                switch (request)
                {
                    case 1:

                        addInterpolatedPoint=interpolatePoints(sensorDataFormat1,
                                sensorDataFormat2,
                                null,request);
                        break;

                    case 2:

                        addInterpolatedPoint=interpolatePoints(null,
                                sensorDataFormat2,
                                sensorDataFormat3,request);
                        break;

                    case 3:

                        addInterpolatedPoint=interpolatePoints(sensorDataFormat1,
                                sensorDataFormat2,
                                sensorDataFormat3,request);
                        break;


                    default:
                        addInterpolatedPoint = evaluateWindow(pointWindow, false);
                        break;
                }

                calculateEvent=addInterpolatedPoint;
            }
            else
            {
                calculateEvent = evaluateWindow(pointWindow, false);
            }
        }
        return calculateEvent;
    }

    /**
     * Copies the window into a list of capacity 6, adds one or two synthetic points, and judges
     * the result with check true. Each synthetic point gets its neighbours' midpoint time and a
     * 0.58/0.42 weighted speed. A null neighbour leaves its time and speed at zero. Request 3 is
     * handled by the default branch. Returns false if anything throws.
     */
    private boolean interpolatePoints(GpsSensorData sensor1, GpsSensorData sensor2, GpsSensorData sensor3, int request)
    {
        int requestType = request;
        boolean callCalculateExtremity =false;
        long previousTimestamp =0L;
        float previousSpeed =0f;
        long nextTimestamp =0L;
        float nextSpeed =0f;
        long interpolationTimestamp =0L;
        float interpolationSpeed =0f;

        try
        {

            if (this.pointWindow !=null)
            {

                BoundedList<GpsSensorData> windowsData =
                        new BoundedList<>(6);

                windowsData.addAll(this.pointWindow);

                if (sensor1 !=null)
                {
                    previousTimestamp=sensor1.getSensorTime();
                    previousSpeed=sensor1.getSpeed();
                }
                if (sensor2 !=null)
                {
                    nextTimestamp=sensor2.getSensorTime();
                    nextSpeed=sensor2.getSpeed();
                }
                if (sensor3 !=null)
                {
                    interpolationTimestamp =sensor3.getSensorTime();
                    interpolationSpeed =sensor3.getSpeed();
                }
                long value;
                switch (requestType)
                {
                    case 1:
                    {
                        this.sink.logTagged(false, "BE_P", "onInterpolationrequestType : " + requestType, new String[0]);

                        // Example: times 1000 and 2000 with speeds 10 and 20 give time 1500 and
                        // speed 10*0.58 + 20*0.42 = 14.2.
                        value = (previousTimestamp + nextTimestamp) / 2;

                        // weighted speed between the two neighbouring points
                        float aectSpeed = previousSpeed * 0.58f + nextSpeed * 0.42000002f;

                        GpsSensorData interpolatedPoint = new DekLocationData(value, 0.0, 0.0, aectSpeed, 0.0f, 0.0f, 0.0);

                        this.sink.logTagged(false, "BE_P", "onInterpolationinterpolatedPoint_speed : " + interpolatedPoint.getSpeed() + "interpolatedPoint_time : " + interpolatedPoint.getSensorTime(), new String[0]);

                        // After insertion at index 1 the list is p0, new, p1, p2, p3. first keeps
                        // all five, and removing index 0 leaves new, p1, p2, p3.
                        windowsData.add(1, interpolatedPoint);

                        BoundedList<GpsSensorData> first = new BoundedList<>(6);

                        first.addAll(windowsData);

                        windowsData.remove(0);

                        double val2 = LocationMath.computeDecelRate(first);

                        this.sink.logTagged(false, "BE_P", "onInterpolationbrakingEvent_one - first set : " + val2, new String[0]);

                        double val1 = LocationMath.computeDecelRate(windowsData);

                        this.sink.logTagged(false, "BE_P", "onInterpolationbrakingEvent_two - second set : " + val1, new String[0]);

                        // The set with the lower, harder rate is the one judged.
                        if (val2 < val1) {
                            callCalculateExtremity = evaluateWindow(first, true);
                        } else {
                            callCalculateExtremity = evaluateWindow(windowsData, true);
                        }
                        break;
                    }

                    case 2:

                        // Only one set is judged here: the point goes between p1 and p2 at index
                        // 2, giving p0, p1, new, p2, p3.
                        value =(nextTimestamp+ interpolationTimestamp)/2;

                        float aectSpeed =nextSpeed * 0.58f + interpolationSpeed * 0.42000002f;


                        GpsSensorData interpolatedPoint =new DekLocationData(value,0.0, 0.0, aectSpeed,
                                0.0f, 0.0f,0.0);

                        this.sink.logTagged(false,"BE_P", "onInterpolationinterpolatedPoint_speed : "+ interpolatedPoint.getSpeed()+"interpolatedPoint_time : "
                                +interpolatedPoint.getSensorTime(),new String[0]);


                        windowsData.add(2,interpolatedPoint);

                        callCalculateExtremity =evaluateWindow(windowsData,true);
                        break;
                    // Reached for request 3. Both gaps get a point, giving p0, a, p1, b, p2, p3,
                    // which fills the capacity of 6. The full six are then compared with the five
                    // left after removing p0.
                    default:
                        this.sink.logTagged(false,"BE_P", "onInterpolationrequestType : "+requestType,new String[0]);


                        value =(previousTimestamp+ nextTimestamp)/2;

                         aectSpeed =previousSpeed * 0.58f + nextSpeed * 0.42000002f;

                         interpolatedPoint =new DekLocationData(value,0.0, 0.0, aectSpeed,
                                0.0f, 0.0f,0.0);



                        this.sink.logTagged(false,"BE_P", "onInterpolationFirst_interpolatedPoint_speed : "+ interpolatedPoint.getSpeed()+"First_interpolatedPoint_time : "
                                +interpolatedPoint.getSensorTime(),new String[0]);

                        windowsData.add(1,interpolatedPoint);

                        value =(nextTimestamp+ interpolationTimestamp)/2;

                         aectSpeed =nextSpeed * 0.58f + interpolationSpeed * 0.42000002f;


                         interpolatedPoint =new DekLocationData(value,0.0, 0.0, aectSpeed,
                                0.0f, 0.0f,0.0);


                        this.sink.logTagged(false,"BE_P", "onInterpolationSecond_interpolatedPoint_speed : "+ interpolatedPoint.getSpeed()+"Second_interpolatedPoint_time : "
                                +interpolatedPoint.getSensorTime(),new String[0]);

                        windowsData.add(3,interpolatedPoint);


                        BoundedList<GpsSensorData> firstCompute =new BoundedList<>(6);

                        firstCompute.addAll(windowsData);

                        windowsData.remove(0);

                         double val2 =LocationMath.computeDecelRate(firstCompute);

                        this.sink.logTagged(false,"BE_P", "onInterpolationbrakingEvent_rate - first set : "+ val2,new String[0]);


                         double val1 =LocationMath.computeDecelRate(windowsData);

                        this.sink.logTagged(false,"BE_P", "onInterpolationbrakingEvent_rate - second set : "+ val1,new String[0]);


                        if (val2 < val1)
                        {
                            callCalculateExtremity =evaluateWindow(firstCompute,true);
                        }else
                            callCalculateExtremity = evaluateWindow(windowsData, true);
                        break;
                }
            }
        }
        catch (Exception e)
        {
            DiagnosticLogger.logWithLevel(true, "BE_P",
                    "Interpolation", "Exception: " + e.getLocalizedMessage());
        }

        return callCalculateExtremity;
    }

    /**
     * Pushes the rate only when three tests pass: the rate is at or below decelThreshold, the
     * window's first point, which may be synthetic, has speed of at least 2.2352, and the rate is
     * below brakeTimestamp. With threshold -3.17398 and no open event, -4 opens an event; after
     * that, -3.5 is ignored and -5 updates it. Returns true only if no event is open afterwards.
     */
    private boolean evaluateWindow(BoundedList<GpsSensorData> window, boolean check )
    {
        boolean calculateExtremity =false;

        double val =LocationMath.computeDecelRate(window);
        GpsSensorData sensor =window.get(0);
        if (val <= this.decelThreshold && sensor.getSpeed()>= 2.2352f)
        {
            if (this.brakeTimestamp > val)
            {
                pushBreakingEvent(val,check);
            }
        }
        if (this.breakingEvent == null)
        {
            calculateExtremity =true;
        }
        return calculateExtremity;
    }

    /**
     * Called from the timer thread or from start. Resetting the rate to 0.0 lets any qualifying
     * rate open a new event. With no open event it only resets the fields.
     */
    private void endBreakingEvent()
    {
        synchronized(this.activePoints)
        {
            this.brakeTimestamp =0.0d;
            this.activePoints.clear();

            if (this.breakingEvent !=null)
            {
                addItem(this.breakingEvent);
                this.breakingEvent =null;
            }

            this.breakingStartPoint = null;
        }
    }

    /**
     * Ends any open event and empties the window, so four new points are needed before the next
     * judgement.
     */
    @Override
    public void start()
    {
        endBreakingEvent();
        this.pointWindow.clear();
    }

    /**
     * Cancels any earlier timer and creates a new Timer whose task calls endBreakingEvent once
     * after suppressionMillis. A java.util.Timer runs its tasks on its own background thread.
     */
    private void scheduleExpiryTimer()
    {
        cancelExpiryTimer();
        this.expiryTimer =
                new Timer();
        this.expiryTimer.schedule(
                new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        BrakingEventTracker.this
                                .endBreakingEvent();
                    }
                },

                this.suppressionMillis);
    }

    private void cancelExpiryTimer()
    {
        if (this.expiryTimer!=null)
        {
            // cancel discards the scheduled task and purge removes it from the queue; the field
            // keeps the cancelled Timer until scheduleExpiryTimer replaces it.
            this.expiryTimer.cancel();
            this.expiryTimer.purge();
        }
    }


}
