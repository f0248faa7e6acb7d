package com.welvibex.eTool.webservices.update;

/**
 * Une enumeration des différents types de mises a jour possibles.
 * 
 */
public enum UpdateKind {
	/**
	 * Names must match incoming action strings exactly, as callers parse them with valueOf.
	 */
	UPDATE, ADD, DELETE
}
