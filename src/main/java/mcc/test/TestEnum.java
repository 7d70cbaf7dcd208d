/*
 * Three constants, one of which TestEntity picks from intValue modulo 3.
 */
package mcc.test;

public enum TestEnum {
	PILLE, PALLE, PULLE;
}
