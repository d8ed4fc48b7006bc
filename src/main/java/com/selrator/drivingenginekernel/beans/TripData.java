package com.selrator.drivingenginekernel.beans;

public class TripData {
}
