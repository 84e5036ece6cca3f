/*
 * Response for a team's details. The stop state sits in a nested StopDiagnoses, so reading it
 * means null-checking data and then stopDiagnoses first.
 */
package com.calnofen.patient.model;

/**
 * 专家团队详情：名称、简介、停诊情况
 */
public class TeamStudioInfo extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String content;
        /**
         * Null when the JSON has no stop object.
         */
        private StopDiagnoses stopDiagnoses;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public StopDiagnoses getStopDiagnoses() {
            return stopDiagnoses;
        }
    }

    /**
     * 停诊：isStop 1 为停诊，toTime 为停诊的截止时间
     */
    public static class StopDiagnoses {
        /**
         * Primitive int: a missing flag reads 0, which is not 1, so the team counts as open.
         */
        private int isStop;
        private String toTime;

        public int getIsStop() {
            return isStop;
        }

        public String getToTime() {
            return toTime;
        }
    }
}
