/*
 * Stand-in for the platform (no registry serves it) under the names 001_com uses: it extends the
 * com.brinofen twin.
 */
package com.yuangou.ecp.bp.web.service;

import com.brinofen.web.service.HiAbstractChannelService;

public abstract class YGAbstractChannelService extends HiAbstractChannelService implements IChannelService {
}
