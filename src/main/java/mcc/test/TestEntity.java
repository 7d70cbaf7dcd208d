/*
 * Test data row whose values are seeded at random at construction. One random intValue drives the
 * date, string, boolean and enum fields, and the BigDecimal is derived from doubleValue, so each
 * instance is consistent within itself but differs from the others. The nested enums supply the
 * choice lists that the backing bean exposes. Instances are ordered by intValue.
 */
package mcc.test;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.faces.model.SelectItem;

public class TestEntity implements Serializable, Comparable<TestEntity> {
	
	private static final long serialVersionUID = 1234;

    /**
     * Drawn once per instance, from 0 to 198. The fields below read it during initialisation,
     * which works only because fields initialise in declaration order.
     */
    private Integer intValue = (int)(Math.random()*199);
    private Double doubleValue = Math.random() * 123.456;
    /**
     * A time between zero and 198 minutes before construction; an intValue of 30 gives the current
     * time minus 1,800,000 ms.
     */
    private Date dateValue = new Date(Math.abs(System.currentTimeMillis() - intValue * 60l * 1000l));
    /**
     * toString already sees intValue here, so a new entity is named, for example, "TestEntity@42".
     */
    private String stringValue = toString();
    /**
     * True when intValue is even.
     */
    private Boolean booleanValue = (getIntValue() % 2 == 0);
    private TestPrice testPrice;
    private TestAttribute testAttribute;
    private TestPriceType testPriceType;
    private TestPeriod testPeriod;
    private TestAmount testAmount;

    /**
     * The index is intValue modulo 3, so 7 gives index 1, which is PALLE.
     */
    private Enum<?> enumValue = TestEnum.values()[getIntValue() % 3];

    /**
     * BigDecimal(double) keeps the exact binary expansion of the scaled double, so the value
     * usually carries many decimal digits.
     */
    private BigDecimal bigDecimal = new BigDecimal(doubleValue * 10000.0);
    /**
     * The same number as intValue, built from its decimal string.
     */
    private BigInteger bigInteger = new BigInteger(String.valueOf(intValue));

	public static enum TestPrice{
		NONE, ONE, FIVE, TEN, FIFTEEN, TWENTY;
	}
	
	public static enum TestPriceType{
		PERCENT, EURO, DOLLAR, POUND;
	}
	
	public static enum TestAttribute{
		MEN2024, MEN2529, WOMEN2024, WOMEN2529;
	}
	
	public static enum TestPeriod{
		MONTH, WEEK,DAY, SESSION;
	}
	
	public static enum TestAmount{
		ONE, TWO, THREE, FOUR, FIVE, TEN, FIFTEEN, TWENTY;
	}
	

	public TestEntity() {// enum fields are derived from the random intValue
		// Because of modulo 3, only the first three constants of each enum are ever chosen. An
		// intValue of 7 gives index 1: MEN2529, ONE, EURO, WEEK and TWO.
		this.testAttribute = TestAttribute.values()[getIntValue() % 3];
		this.testPrice = TestPrice.values()[getIntValue() % 3];
		this.testPriceType = TestPriceType.values()[getIntValue() % 3];
		this.testPeriod = TestPeriod.values()[getIntValue() % 3];
		this.testAmount = TestAmount.values()[getIntValue() % 3];
		
	}

	public TestEntity(final String name) {
		// The random initialisation runs first, and then the generated name is replaced.
		this();
		stringValue = name;
	}

	public void setIntValue(final Integer intValue) {
		this.intValue = intValue;
	}

	public Integer getIntValue() {
		return intValue;
	}

	public void setDoubleValue(final Double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public Double getDoubleValue() {
		return doubleValue;
	}

	public void setDateValue(final Date dateValue) {
		this.dateValue = dateValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public void setStringValue(final String stringValue) {
		this.stringValue = stringValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setBooleanValue(final Boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	public Boolean getBooleanValue() {
		return booleanValue;
	}

	public void setEnumValue(final Enum<?> enumValue) {
		this.enumValue = enumValue;
	}

	public Enum<?> getEnumValue() {
		return enumValue;
	}

	public BigDecimal getBigDecimal() {
		return bigDecimal;
	}

	public void setBigDecimal(BigDecimal bigDecimal) {
		this.bigDecimal = bigDecimal;
	}

	public BigInteger getBigInteger() {
		return bigInteger;
	}

	public void setBigInteger(BigInteger bigInteger) {
		this.bigInteger = bigInteger;
	}

	public TestPrice getTestPrice() {
		return testPrice;
	}

	public void setTestPrice(final TestPrice testPrice) {
		this.testPrice = testPrice;
	}
	
	public TestAttribute getTestAttribute() {
		return testAttribute;
	}

	public void setTestAttribute(final TestAttribute testAttribute) {
		this.testAttribute = testAttribute;
	}
	
	public TestPriceType getTestPriceType() {
		return testPriceType;
	}

	public void setTestPriceType(final TestPriceType testPriceType) {
		this.testPriceType = testPriceType;
	}
	
	public TestPeriod getTestPeriod() {
		return testPeriod;
	}

	public void setTestPeriod(final TestPeriod testPeriod) {
		this.testPeriod = testPeriod;
	}
	
	public void setTestAmount(final TestAmount testAmount) {
		this.testAmount = testAmount;
	}

	public TestAmount getTestAmount() {
		return testAmount;
	}

	// helpers

	public List<String> getPropertyList() {
		// Fixed names of the bean properties, including derived ones such as asSelectItem and
		// propertyList itself.
		return Arrays.asList( "stringValue", "booleanValue", "asSelectItem",
				"doubleValue", "dateValue", "propertyList", "intValue",
				"enumValue");
	}

	
	/**
	 * The item's value is the entity itself, and its label is the stringValue.
	 */
	public SelectItem getAsSelectItem(){
		return new SelectItem(this, getStringValue());
	}
	

	/**
	 * Also supplies the default stringValue during field initialisation.
	 */
	@Override
	public String toString() {
		return "TestEntity@" + getIntValue();
	}

	/**
	 * Orders entities in ascending intValue; two entities with the same random int compare as
	 * equal.
	 */
	@Override
	public int compareTo(TestEntity o) {
		return getIntValue().compareTo(o != null ? o.getIntValue() : null);
	}
}
