package com.melsanor.yixin.model.result;

import com.melsanor.yixin.model.ResidualDose;

/**
 * Reply of a schedule POST: its pid and what is left of the medicine.
 */
public class ModDrugmanageResult {
	private int pid;
	private ResidualDose residual_dose;

	public int getPid() {
		return pid;
	}

	public ResidualDose getResidual_dose() {
		return residual_dose;
	}
}
