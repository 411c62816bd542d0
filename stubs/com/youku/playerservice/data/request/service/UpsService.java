package com.youku.playerservice.data.request.service;

/**
 * Stand-in for the Youku play-address (UPS) service. There is no Youku service here; its tasks
 * report errors to the request callbacks.
 */
public class UpsService {
}
