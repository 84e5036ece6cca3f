/*
 * Receives the user's answer from the two-button update dialog.
 */
package com.calnofen.patient.util.update;

public interface UpdateCallBack {

    void successBack();

    void failBack();
}
