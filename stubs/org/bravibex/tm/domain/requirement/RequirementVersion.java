// Stands in for the host's RequirementVersion.
package org.bravibex.tm.domain.requirement;

import java.util.Date;

import org.bravibex.tm.domain.infolist.ListItemReference;

public class RequirementVersion {

  private String reference, name, description, createdBy, lastModifiedBy;
  private Date createdOn, lastModifiedOn;
  private RequirementCriticality criticality;
  private RequirementStatus status;
  private ListItemReference category;

  public PropertiesSetter getPropertySetter() {
    return new PropertiesSetter();
  }

  public String getReference() { return reference; }
  public String getName() { return name; }
  public RequirementCriticality getCriticality() { return criticality; }
  public String getDescription() { return description; }
  public String getCreatedBy() { return createdBy; }
  public Date getCreatedOn() { return createdOn; }
  public String getLastModifiedBy() { return lastModifiedBy; }
  public Date getLastModifiedOn() { return lastModifiedOn; }
  public RequirementStatus getStatus() { return status; }
  public ListItemReference getCategory() { return category; }

  public class PropertiesSetter {
    public void setReference(String value) { reference = value; }
    public void setName(String value) { name = value; }
    public void setCriticality(RequirementCriticality value) { criticality = value; }
    public void setDescription(String value) { description = value; }
    public void setCreatedBy(String value) { createdBy = value; }
    public void setCreatedOn(Date value) { createdOn = value; }
    public void setLastModifiedBy(String value) { lastModifiedBy = value; }
    public void setLastModifiedOn(Date value) { lastModifiedOn = value; }
    public void setStatus(RequirementStatus value) { status = value; }
    public void setCategory(ListItemReference value) { category = value; }
  }
}
