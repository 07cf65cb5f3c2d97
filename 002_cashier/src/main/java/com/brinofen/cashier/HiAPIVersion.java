/*
 * Holds one API version record read from the version parameter list, which HiAPIVersions fills
 * through these setters and then matches on version number, type, channel and merchant. Plain
 * getters and setters carry most fields. The two signature field lists are supplied as one
 * pipe-separated string and stored split into arrays, which the getReqSgnFlds and getRspSgnFlds
 * accessors expose. toString prints the key fields in brackets for log lines.
 */
package com.brinofen.cashier;

import org.apache.commons.lang.StringUtils;

public class HiAPIVersion
{
    private String _id;// 版本标识
    private String _ver_no;// 版本号
    private String _channel;// 渠道标识
    private String _type;// 版本类型
    private String _merc_id;// 商户号
    /**
     * Service code. No comparison in the matching code reads it.
     */
    private String _svr_cd;
    private String _txn_cd;// 交易码
    private String _sts;// 版本状态
    private String _add_tm;// 版本添加时间
    private String[] _rqSgnFlds;
    private String[] _rpSgnFlds;
    /**
     * Effective date, compared as a yyyyMMdd string against today to decide whether the version
     * has taken effect yet.
     */
    private String _val_dt;
    private String _redirect_flag;

    public String getRedirectFlag()
    {
        return _redirect_flag;
    }

    public void setRedirectFlag(String redirectFlag)
    {
        this._redirect_flag = redirectFlag;
    }

    public String getValDT()
    {
        return _val_dt;
    }

    public void setValDT(String valDt)
    {
        _val_dt = valDt;
    }

    public String getId()
    {
        return this._id;
    }

    public void setId(String aId)
    {
        this._id = aId;
    }

    public String getVerNo()
    {
        return this._ver_no;
    }

    public void setVerNo(String aVer_no)
    {
        this._ver_no = aVer_no;
    }

    public String getType()
    {
        return this._type;
    }

    public void setType(String aType)
    {
        this._type = aType;
    }

    public String getMercId()
    {
        return this._merc_id;
    }

    public void setMercId(String aMerc_id)
    {
        this._merc_id = aMerc_id;
    }

    public String getSvrCd()
    {
        return this._svr_cd;
    }

    public void setSvrCd(String aSvrCd)
    {
        this._svr_cd = aSvrCd;
    }

    public String getTxnCd()
    {
        return this._txn_cd;
    }

    public void setTxnCd(String aTxn_cd)
    {
        this._txn_cd = aTxn_cd;
    }

    public String getSts()
    {
        return this._sts;
    }

    public void setSts(String aSts)
    {
        this._sts = aSts;
    }

    public String getAdd_tm()
    {
        return this._add_tm;
    }

    public void setAdd_tm(String aAdd_tm)
    {
        this._add_tm = aAdd_tm;
    }

    /**
     * Fields print in a fixed order that differs from declaration order, with the channel last;
     * null fields print as "null".
     */
    @Override
    public String toString()
    {
        return String.format("[%s][%s][%s][%s][%s][%s][%s][%s][%s]", this._id, this._ver_no,
                this._type, this._merc_id, this._txn_cd, this._sts, this._val_dt, this._add_tm, this._channel);
    }

    public String getChannel()
    {
        return this._channel;
    }

    public void setChannel(String _channel)
    {
        this._channel = _channel;
    }

    /**
     * A blank input leaves any earlier array unchanged, so a field list is never cleared by a
     * blank value.
     */
    public void setRpSgnFlds(String rpSgnFlds)
    {
        if (StringUtils.isBlank(rpSgnFlds)) {
            return;
        }
        // The split takes a regex, so the pipe is escaped: "a|b|c" gives three field names, and
        // "a||b" keeps an empty middle entry.
        this._rpSgnFlds = rpSgnFlds.split("\\|");
    }

    public String getRpSgnFlds()
    {
        return "";
    }

    /**
     * Returns null until setRpSgnFlds has been called with a non-blank string.
     */
    public String[] getRspSgnFlds()
    {
        return this._rpSgnFlds;
    }

    /**
     * Uses the same split and blank rule as the response list: the pattern "\\|" splits on a
     * literal pipe.
     */
    public void setRqSgnFlds(String rqSgnFlds)
    {
        if (StringUtils.isBlank(rqSgnFlds)) {
            return;
        }
        this._rqSgnFlds = rqSgnFlds.split("\\|");
    }

    public String getRqSgnFld()
    {
        return "";
    }

    public String[] getReqSgnFlds()
    {
        return this._rqSgnFlds;
    }
}
