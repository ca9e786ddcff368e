package org.fensavia.pipeline.datatypes;

import java.util.Map;

/** A datatype of script options, named by its id in the {@code px:type} of an option. */
public abstract class DatatypeService {

	private String id;

	protected DatatypeService() {
	}

	protected DatatypeService(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	protected void setId(String id) {
		this.id = id;
	}

	/**
	 * The allowed values with their documentation (null where a value has none), in order; empty
	 * when the datatype is no list of values.
	 */
	public abstract Map<String,String> getValues();

	/** What a value must look like, in a few words, for help. */
	public abstract String describe();

	/** Whether {@code value} belongs to this datatype: null when it does, else the reason. */
	public abstract String validate(String value);

	@Override
	public String toString() {
		return id;
	}
}
