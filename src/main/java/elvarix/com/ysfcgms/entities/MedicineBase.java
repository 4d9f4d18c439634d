/*
 * Abstract accessors that both Medicine and MedicalPlan implement, so either one can supply its
 * name, id, specifications, amount, unit, icon url and icon resource id through one type.
 */
package elvarix.com.ysfcgms.entities;

import elvarix.com.ysfcgms.entities.interfaces.IEntity;

public abstract class MedicineBase extends IEntity {
    public abstract int getTypeImgId();

    public abstract String getMedicant_name();

    public abstract String getMedicant_id();

    public abstract String getSpecifications();

    public abstract Double getTaking_amount();

    public abstract void setTaking_amount(Double taking_amount);

    public abstract String getTaking_unit();

    public abstract String getIcon_url();
}
