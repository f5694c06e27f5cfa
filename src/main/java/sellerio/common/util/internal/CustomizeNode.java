/*
 * A mutable holder for one customization item: its name, description, default and customized
 * value, default and customized link, a customized flag and a checksum. CustomizeElement builds
 * one per Item element through the setters and stores it under a "[component][category][name]"
 * key.
 */
package sellerio.common.util.internal;

public class CustomizeNode {

	public CustomizeNode() {
		
	}
	
	/**
	 * The int checksum is widened to the long field; CustomizeElement's parser uses the
	 * no-argument constructor and setters instead.
	 */
	public CustomizeNode(String name, String description, String defaultValue, String customizedValue, String defaultLink, String customizedLink, boolean isCustomized, int checksum) {
		this.name	= name;
		this.description	= description;
		this.defaultValue	= defaultValue;
		this.customizedValue	= customizedValue;
		this.defaultLink	= defaultLink;
		this.customizedLink	= customizedLink;
		this.isCustomized	= isCustomized;
		this.checksum	= checksum;
	}
	
	private String name;
	private String description;
	/**
	 * Each of these stays null when the Item lacks that child; lookups treat equal value and equal
	 * link (or both links null) as not customized and return the default.
	 */
	private String defaultValue;
	private String customizedValue;
	private String defaultLink;
	private String customizedLink;
	private boolean isCustomized;
	/**
	 * Stays 0 when no DefaultCheckSum child is read.
	 */
	private long checksum;

	public long getChecksum() {
		return checksum;
	}
	
	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}
	
	public String getCustomizedLink() {
		return customizedLink;
	}
	
	public void setCustomizedLink(String customizedLink) {
		this.customizedLink	= customizedLink;
	}

	public String getCustomizedValue() {
		return customizedValue;
	}
	
	public void setCustomizedValue(String customizedValue) {
		this.customizedValue	= customizedValue;
	}

	public String getDefaultLink() {
		return defaultLink;
	}
	
	public void setDefaultLink(String defaultLink) {
		this.defaultLink = defaultLink;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isCustomized() {
		return isCustomized;
	}

	public void setCustomized(boolean isCustomized) {
		this.isCustomized	= isCustomized;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
