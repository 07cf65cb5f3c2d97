/*
 * Concrete service class that uses HiAbstractIPSService's request handling unchanged.
 */
package com.brinofen.cashier.web;

import com.brinofen.cashier.HiIPSMessageCode;
import com.brinofen.web.service.IChannelService;

public class HiIPSServiceImpl extends HiAbstractIPSService implements
		IChannelService,HiIPSMessageCode {

	

}
