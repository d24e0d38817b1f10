/*
 * Models the init_before answer as nested classes along the JSON path data.userOnceDetail. There,
 * winSwitch is an int flag, and gameSecret and gameService each wrap one url.
 */
package com.eltator.gamesdk.net.model;

/** init_before answer: the privacy switch and the privacy / service page URLs. */
public class InitBeforeBean extends BaseData {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private UserOnceDetailDTO userOnceDetail;

        public UserOnceDetailDTO getUserOnceDetail() {
            return userOnceDetail;
        }

        public static class UserOnceDetailDTO {
            /**
             * A plain int, so it stays 0 when never set.
             */
            private int winSwitch;
            private PageDTO gameSecret;
            private PageDTO gameService;

            public int getWinSwitch() {
                return winSwitch;
            }

            public PageDTO getGameSecret() {
                return gameSecret;
            }

            public PageDTO getGameService() {
                return gameService;
            }

            public static class PageDTO {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
