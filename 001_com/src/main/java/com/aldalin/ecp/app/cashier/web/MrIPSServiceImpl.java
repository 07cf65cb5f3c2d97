/*
 * Adds no members; all behaviour comes from MrAbstractIPSService and the implemented interfaces.
 */
package com.aldalin.ecp.app.cashier.web;

import com.aldalin.ecp.app.cashier.MrIPSMessageCode;
import com.yuangou.ecp.bp.web.service.IChannelService;

public class MrIPSServiceImpl extends MrAbstractIPSService implements 
							IChannelService, MrIPSMessageCode{

}
