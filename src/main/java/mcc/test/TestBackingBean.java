/*
 * Serves a static in-memory list of TestEntity rows to JSF pages and handles the actions that
 * change that list. The list is filled once with eleven random entities, and every instance of the
 * bean reads and mutates the same list through the new, save and delete handlers. Selection goes
 * through selectedEntity, which is set from a UIParameter or by the new handler. Deletion acts on
 * deletableEntity, which must be set before processEntityDelete runs. The getters also expose the
 * values of every enum so that pages can offer them as choices.
 */
package mcc.test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestBackingBean implements Serializable {
	
	private static final long serialVersionUID = -20l;

	private static final Log LOGGER = LogFactory.getLog(TestBackingBean.class);
	
	/**
	 * Static and never reset, so an entity added or removed through one bean instance is seen by
	 * all other instances.
	 */
	private static final List<TestEntity> ALL_TEST_ENTITIES = new ArrayList<TestEntity>();
	static{
		final List<String> stringValues = Arrays.asList("Aber", "zzz", "hhh", "kaka", "1und2", "AAhSo");
		// Builds eleven entities and cycles the six names by index modulo six: index 6 gets "Aber"
		// again and index 10 gets "1und2". get(i) works because the list holds exactly i entries
		// before each add.
		for(int i=0;i<11;i++){
			ALL_TEST_ENTITIES.add(new TestEntity());
			ALL_TEST_ENTITIES.get(i).setStringValue(stringValues.get(i%stringValues.size()));
		}
	}


	// fields
	private TestEntity selectedEntity;
	private TestEntity deletableEntity;
	private TestEntity testEntity = new TestEntity();
	private boolean changed;
	private String input1;
	private String input2;
	private String input3;
	private Date date;
	private String stringValueFilter;
	

	public void setSelectedEntity(final TestEntity selectedEntity) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Setting new selected TestEntity=" + selectedEntity);
		}
		this.selectedEntity = selectedEntity;
	}

	public TestEntity getSelectedEntity() {
		return this.selectedEntity;
	}
	

	public void setDeletableEntity(final TestEntity deletableEntity) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Set deletable TestEntity: " + deletableEntity);
		}
		this.deletableEntity = deletableEntity;
	}

	public TestEntity getDeletableEntity() {
		return this.deletableEntity;
	}


	public void setChanged(final boolean changed) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Setting changedFlag to: " + changed);
		}
		this.changed = changed;
	}

	public boolean isChanged() {
		return this.changed;
	}
	
	public String getInput1() {
		return this.input1;
	}

	public void setInput1(final String input) {
		this.input1 = input;
	}	
	
	public String getInput2() {
		return this.input2;
	}

	public void setInput2(final String input) {
		this.input2 = input;
	}
	
	public void setInput3(final String input) {
		this.input3 = input;
	}

	public String getInput3() {
		return this.input3;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return this.date;
	}

	public void setTestEntity(TestEntity testEntity) {
		this.testEntity = testEntity;
	}

	public TestEntity getTestEntity() {
		return this.testEntity ;
	}
	
	public void setStringValueFilter(String stringValueFilter) {
		this.stringValueFilter = stringValueFilter;
	}

	public String getStringValueFilter() {
		return this.stringValueFilter;
	}

	/**
	 * Row filter: a blank filter keeps every row; otherwise the row is kept on a case-insensitive
	 * prefix match on stringValue, with null treated as empty. With the filter "aa", "AAhSo"
	 * passes and "Aber" fails. Any exception, such as one from an argument that is not a
	 * TestEntity, also keeps the row.
	 */
	public boolean filterStringValue(Object entity) {
		try{
			if (StringUtils.isBlank(getStringValueFilter())){
				return true;
			}
			final String filter = getStringValueFilter().toUpperCase();
			return StringUtils.defaultString(((TestEntity)entity).getStringValue()).toUpperCase().startsWith(filter);
		}catch (Exception ex){
			return true;
		}
	}
	
	public List<TestEntity> getAllEntities() {
		return ALL_TEST_ENTITIES;
	}
	
	public List<TestEnum> getAllEnumValues() {
		return Arrays.asList(TestEnum.values());
	}
	
	/**
	 * Gives one stringValue per entity in list order, keeping duplicates and nulls; with the seed
	 * data the first five names each appear twice.
	 */
	public List<String> getAllStringValues() {
		final List<String> result = new ArrayList<String>();
		for(final TestEntity e: getAllEntities()){
			result.add(e.getStringValue());
		}
		return result;
	}

	public List<Integer> getAllIntValues() {
		final List<Integer> result = new ArrayList<Integer>();
		for(final TestEntity e: getAllEntities()){
			result.add(e.getIntValue());
		}
		return result;
	}
	
	public List<TestEntity.TestAttribute> getAllTestAttributes() {
		return Arrays.asList(TestEntity.TestAttribute.values());
	}
	
	public List<TestEntity.TestPeriod> getAllTestPeriods() {
		return Arrays.asList(TestEntity.TestPeriod.values());
	}
	
	public List<TestEntity.TestPrice> getAllTestPrices() {
		return Arrays.asList(TestEntity.TestPrice.values());
	}
	
	public List<TestEntity.TestPriceType> getAllTestPriceTypes() {
		return Arrays.asList(TestEntity.TestPriceType.values());
	}
	
	public List<TestEntity.TestAmount> getAllTestAmounts() {
		return Arrays.asList(TestEntity.TestAmount.values());
	}
	
	
	/**
	 * Sums in a long and boxes the result; with the eleven seed entities the total is at most 11 ×
	 * 198 = 2178.
	 */
	public Long getIntValueSummary() {
		long sum = 0;
		for(final TestEntity e: getAllEntities()){
			sum += e.getIntValue();
		}
		return sum;
	}

	
	// event processing
	
	public void processEntitySelection(final ActionEvent event) {
		// The id is looked up from the firing component's naming container; anything other than a
		// UIParameter, including no match at all, ends in an IllegalStateException.
		final UIComponent parameter = event.getComponent().findComponent("SelectedEntityParam");
		if (parameter instanceof UIParameter) {
			setSelectedEntity((TestEntity)((UIParameter)parameter).getValue());
		}
		else {
			throw new IllegalStateException("Cannot find JSF component 'selectedEntity'");
		}
	}
	
	/**
	 * The new entity is selected and appended to the shared list at once, so it is listed even if
	 * it is never saved.
	 */
	public void processEntityNew(final ActionEvent event) {
		setSelectedEntity(new TestEntity());
		ALL_TEST_ENTITIES.add(getSelectedEntity());
	}
	
	/**
	 * Removes the pending deletable entity, clears that field, and clears the selection too when
	 * it held the same entity. TestEntity does not override equals, so both the removal and this
	 * test compare by identity.
	 */
	public String processEntityDelete(){
		final TestEntity toDelete = getDeletableEntity();
		LOGGER.debug("Deleting TestEntity: " + toDelete);
		ALL_TEST_ENTITIES.remove(toDelete);
		setDeletableEntity(null);
		if (toDelete != null && toDelete.equals(getSelectedEntity())) {
			setSelectedEntity(null);
		}
		
		final FacesContext facesContext = FacesContext.getCurrentInstance();
		// Outside a JSF request there is no current context, so no messages are added; otherwise
		// an info message and a fatal message are queued as global messages through the null
		// client id.
		if (facesContext!= null){
			FacesMessage message = new FacesMessage(
					FacesMessage.SEVERITY_INFO, 
					"MyInfoSummary", "MyInfoDetails");
			facesContext.addMessage(null, message);
			
			message = new FacesMessage(
					FacesMessage.SEVERITY_FATAL, 
					"MySummary","MyDetails");
			facesContext.addMessage(null, message);
		}
		// A null outcome keeps JSF on the current view.
		return null;
	}
	
	/**
	 * Action-listener form of the delete: it logs the entity and then delegates to the no-argument
	 * action, which logs the same entity again.
	 */
	public void processEntityDelete(final ActionEvent event) {
		LOGGER.debug("Deleting TestEntity: " + getDeletableEntity());
		processEntityDelete();
	}
	
	public void processEntitySave(final ActionEvent event) {
		// Adds the selection only when it is non-null and not already in the list by identity, so
		// saving twice adds no duplicate; the changed flag is cleared in both cases.
		if (!ALL_TEST_ENTITIES.contains(getSelectedEntity()) && getSelectedEntity() != null) {
			ALL_TEST_ENTITIES.add(getSelectedEntity());
		}
		setChanged(false);
	}

	/*
	 * Stuff for key events
	 */
	public void processSubmit(final ActionEvent event) {
		// Each key-event handler only logs its event, at fatal level.
		LOGGER.fatal("processSubmit stuff for event: " + event);
	}

	public void processEnter(final ActionEvent event) {
		LOGGER.fatal("processEnter stuff for event: " + event);
	}
	
	public void processControlG(final ActionEvent event) {
		LOGGER.fatal("processControlG stuff  for event: " + event);
	}
	
	public void processEscape(final ActionEvent event) {
		LOGGER.fatal("processEscape stuff  for event: " + event);
	}

}
