/*
 * Holds three optional sections, each a plain nested data holder: an image with a jump target and
 * timing counters, a toast message with a count, and a plugin update entry that adds need_update
 * to the image fields. The outer object only keeps references to the nested beans, and its getters
 * return them unchanged, so any section never set comes back as null. toString calls into each
 * nested toString, so logging the outer bean prints every section on one line.
 */
package com.example.swbindingsdk.bean;

public class SwIntroductionBean {

    private AdImageBean ad_image;
    private ToastBean toast;
    private UpdateGamePluginBean update_game_plugin;

    public AdImageBean getAd_image() {
        return ad_image;
    }

    public ToastBean getToast() {
        return toast;
    }

    public UpdateGamePluginBean getUpdate_game_plugin() {
        return update_game_plugin;
    }

    public void setAd_image(AdImageBean ad_image) {
        this.ad_image = ad_image;
    }

    public void setToast(ToastBean toast) {
        this.toast = toast;
    }

    public void setUpdate_game_plugin(UpdateGamePluginBean update_game_plugin) {
        this.update_game_plugin = update_game_plugin;
    }

    @Override
    public String toString() {
        // A section that is null prints as the text null, because string concatenation converts
        // null references that way instead of throwing.
        return "SwIntroductionBean{" +
                "ad_image=" + ad_image +
                ", toast=" + toast +
                ", update_game_plugin=" + update_game_plugin +
                '}';
    }

    /**
     * img, jump_url and duration_minute have setters, but is_need_install and start_num have
     * getters only, so an instance built with new and filled through setters reports 0 for both.
     */
    public static class AdImageBean {

        private String img;
        private String jump_url;
        /**
         * This is a primitive int, so an absent value reads as 0 and a caller cannot tell it apart
         * from an explicit 0.
         */
        private int duration_minute;
        private int is_need_install;
        private int start_num;

        public String getImg() {
            return img;
        }

        public String getJump_url() {
            return jump_url;
        }

        public int getDuration_minute() {
            return duration_minute;
        }

        public int getIs_need_install() {
            return is_need_install;
        }

        public int getStart_num() {
            return start_num;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public void setDuration_minute(int duration_minute) {
            this.duration_minute = duration_minute;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes, so an empty img shows as img='' instead
            // of vanishing from the output.
            return "AdImageBean{" +
                    "img='" + img + '\'' +
                    ", jump_url='" + jump_url + '\'' +
                    ", duration_minute=" + duration_minute +
                    ", is_need_install=" + is_need_install +
                    ", start_num=" + start_num +
                    '}';
        }
    }

    /**
     * toast_content and num can be set, but is_need_install has no setter here, so it stays 0 on
     * instances filled through this class's own methods.
     */
    public static class ToastBean {

        private String toast_content;
        private int num;
        private int is_need_install;

        public String getToast_content() {
            return toast_content;
        }

        public int getNum() {
            return num;
        }

        public int getIs_need_install() {
            return is_need_install;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setToast_content(String toast_content) {
            this.toast_content = toast_content;
        }

        @Override
        public String toString() {
            return "ToastBean{" +
                    "toast_content='" + toast_content + '\'' +
                    ", num=" + num +
                    ", is_need_install=" + is_need_install +
                    '}';
        }
    }

    /**
     * Same shape as AdImageBean plus need_update, the one extra int. is_need_install and start_num
     * again have getters only and default to 0.
     */
    public static class UpdateGamePluginBean {

        private String img;
        private String jump_url;
        private int duration_minute;
        private int need_update;
        private int is_need_install;
        private int start_num;

        public String getImg() {
            return img;
        }

        public String getJump_url() {
            return jump_url;
        }

        public int getDuration_minute() {
            return duration_minute;
        }

        public int getNeed_update() {
            return need_update;
        }

        public int getIs_need_install() {
            return is_need_install;
        }

        public int getStart_num() {
            return start_num;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public void setDuration_minute(int duration_minute) {
            this.duration_minute = duration_minute;
        }

        public void setNeed_update(int need_update) {
            this.need_update = need_update;
        }

        @Override
        public String toString() {
            return "UpdateGamePluginBean{" +
                    "img='" + img + '\'' +
                    ", jump_url='" + jump_url + '\'' +
                    ", duration_minute=" + duration_minute +
                    ", need_update=" + need_update +
                    ", is_need_install=" + is_need_install +
                    ", start_num=" + start_num +
                    '}';
        }
    }
}
