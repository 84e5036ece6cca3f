/*
 * Holds an id together with two questionnaire links, one for the doctor side and one for the
 * patient side. All three are plain fields with getters and setters.
 */
package com.calnofen.patient.model;

public class IDResult {

    private String id;
    private String doctorQuestionnaireLink;
    private String patientQuestionnaireLink;

    /**
     * Unlike HtmlMsg and HtmlUrl, these getters pass null through unchanged when a field is unset.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorQuestionnaireLink() {
        return doctorQuestionnaireLink;
    }

    public void setDoctorQuestionnaireLink(String doctorQuestionnaireLink) {
        this.doctorQuestionnaireLink = doctorQuestionnaireLink;
    }

    public String getPatientQuestionnaireLink() {
        return patientQuestionnaireLink;
    }

    public void setPatientQuestionnaireLink(String patientQuestionnaireLink) {
        this.patientQuestionnaireLink = patientQuestionnaireLink;
    }
}
