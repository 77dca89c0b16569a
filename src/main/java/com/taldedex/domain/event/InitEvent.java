package com.taldedex.domain.event;

/**
 * Posted once when the main screen starts; carries no data.
 */
public class InitEvent {
}
