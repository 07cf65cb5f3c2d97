/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.web.service;

public interface IChannelService extends com.brinofen.web.service.IChannelService {
}
