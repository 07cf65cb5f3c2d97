/*
 * Holds one merchant's data: id, name, description, signing key, encryption key and signature
 * type, each with a plain getter and setter.
 */
package com.brinofen.cashier;

public class HiMercInfo
{
  private String _id;
  private String _name;
  private String _descNam;
  private String _sgnKey;
  private String _encKey;
  private String _sigTyp;

  public String getId()
  {
    return this._id;
  }
  public void setId(String id) {
    this._id = id;
  }

  public String getName() {
    return this._name;
  }
  public void setName(String name) {
    this._name = name;
  }

  public String getDescNam() {
    return this._descNam;
  }
  public void setDescNam(String descNam) {
    this._descNam = descNam;
  }

  public String getSgnKey() {
    return this._sgnKey;
  }
  public void setSgnKey(String sgnKey) {
    this._sgnKey = sgnKey;
  }

  public String getEncKey() {
    return this._encKey;
  }
  public void setEncKey(String encKey) {
    this._encKey = encKey;
  }

	/**
	 * Prints the id, name and description, and writes asterisks in place of the signing and
	 * encryption keys so they stay out of logs; the signature type is left out.
	 */
	public String toString() {
		return "[" + this._id + "][" + this._name + "][" + this._descNam + "][******][******]";
	}
	public String getSigTyp() {
		return this._sigTyp;
	}
	public void setSigTyp(String sigTyp) {
		this._sigTyp = sigTyp;
	}
}
