/*
 * Message codes for payment-service errors, shared as constants by the classes that implement this
 * interface.
 */
package com.brinofen.cashier;

public interface HiIPSMessageCode
{
  public static final String ERR_SYS_MT = "IPS00001";
  public static final String ERR_DATA_INVALID = "IPS00002";
  public static final String ERR_VERSION_NFND = "IPS00003";
  public static final String ERR_VERSION_INVAL = "IPS00004";
  public static final String ERR_VERSION_NUSE = "IPS00005";
  /**
   * HiMercInfos.get raises this same code, written as a literal string, when a merchant lookup
   * fails.
   */
  public static final String ERR_MERC_NFND = "IPS00006";
  public static final String ERR_SGN_FLD_NFND = "IPS00007";
  public static final String ERR_SGN_NE = "IPS00008";
  public static final String ERR_CERT_SGN = "IPS00009";
  public static final String ERR_CERT_VERIFY_SGN = "IPS00010";
}
