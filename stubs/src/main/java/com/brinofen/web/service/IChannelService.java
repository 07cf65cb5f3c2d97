/*
 * Stand-in for the platform's channel service type (no registry serves the platform).
 */
package com.brinofen.web.service;

public interface IChannelService {
}
