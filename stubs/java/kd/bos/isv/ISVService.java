// Stand-in for the host platform's ISV service: the current developer ISV is the setting ctbotp.isv.
package kd.bos.isv;

public class ISVService {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("ctbotp.isv", "isv"));
    }

    public static class ISVInfo {
        private final String id;

        public ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
