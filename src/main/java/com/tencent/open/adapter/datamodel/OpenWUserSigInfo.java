/*
 * Holds one account's signature and key byte arrays for one app as public fields with no logic.
 * Each array stays null until something assigns it.
 */
package com.tencent.open.adapter.datamodel;

/**
 * The signatures and keys of one account for one app.
 */
public class OpenWUserSigInfo {
	public byte[] _A2;
	public byte[] _access_token;
	public byte[] _in_ksid;
	public byte[] _lsKey;
	public byte[] _new_userSt_Key;
	public byte[] _new_userStSig;
	public byte[] _openid;
	public byte[] _openkey;
	public byte[] _sKey;
	public byte[] _userA5;
	public byte[] _userA8;
	public byte[] _userPasswdSig;
	public byte[] _userSig64;
	public byte[] _userSt_Key;
	public byte[] _userStSig;
	public byte[] _userStWebSig;
	public byte[] _vkey;
}
