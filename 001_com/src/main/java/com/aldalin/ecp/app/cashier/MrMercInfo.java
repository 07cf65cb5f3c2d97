package com.aldalin.ecp.app.cashier;

public class MrMercInfo {
	private String _id;
	private String _name;
	private String _descNam;
	private String _sgnKey;
	private String _encKey;
	private String _sigTyp;			//签名类型

	/**
	 * @return the id
	 */
	public String getId() {
		return _id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		_id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		_name = name;
	}

	/**
	 * @return the descNam
	 */
	public String getDescNam() {
		return _descNam;
	}

	/**
	 * @param descNam the descNam to set
	 */
	public void setDescNam(String descNam) {
		_descNam = descNam;
	}

	/**
	 * @return the sgnKey
	 */
	public String getSgnKey() {
		return _sgnKey;
	}

	/**
	 * @param sgnKey the sgnKey to set
	 */
	public void setSgnKey(String sgnKey) {
		_sgnKey = sgnKey;
	}

	/**
	 * @return the encKey
	 */
	public String getEncKey() {
		return _encKey;
	}

	/**
	 * @param encKey the encKey to set
	 */
	public void setEncKey(String encKey) {
		_encKey = encKey;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(_id).append("][")
		  .append(_name).append("][")
		  .append(_descNam).append("][")
		  .append("******").append("][")
		  .append("******").append("]");
		
		return sb.toString();
	}

	public String getSigTyp() {
		return _sigTyp;
	}

	public void setSigTyp(String sigTyp) {
		this._sigTyp = sigTyp;
	}

}
