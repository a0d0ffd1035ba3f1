/*
 * Photo-requirements reply that sits under body rather than data, and has no status or msg because
 * it does not extend CommonBean. The server fields are read-only. filaPath and example_photo have
 * setters so the client can attach a picked file and a sample image to each item.
 */
package cn.albeza.superrepay.bean;

import java.util.List;

/**
 * The photos a merchant must upload. Each item has a name, an id (mri_id "16" is the live-person
 * check), a status ("0", "1", "2" rejected, "-999" not uploaded) and the server image in content.
 * filaPath (a picked local file) and example_photo (a drawable) are set on the client.
 */
public class ServerPhotoInfo {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private List<ItemPhotoBean> itemPhoto;

        public List<ItemPhotoBean> getItemPhoto() {
            return itemPhoto;
        }

        public static class ItemPhotoBean {

            private String item_name;
            /**
             * A text id; compare it with equals.
             */
            private String mri_id;
            /**
             * The values are codes, not a scale, so compare them with equals rather than by
             * numeric order.
             */
            private String status;
            private String content;
            /**
             * Null until setFilaPath is called.
             */
            private String filaPath;
            /**
             * 0 until setExample_photo is called; 0 is not a valid resource id.
             */
            private int example_photo;

            public String getItem_name() {
                return item_name;
            }

            public String getMri_id() {
                return mri_id;
            }

            public String getStatus() {
                return status;
            }

            public String getContent() {
                return content;
            }

            public String getFilaPath() {
                return filaPath;
            }

            public void setFilaPath(String filaPath) {
                this.filaPath = filaPath;
            }

            public int getExample_photo() {
                return example_photo;
            }

            public void setExample_photo(int example_photo) {
                this.example_photo = example_photo;
            }
        }
    }
}
