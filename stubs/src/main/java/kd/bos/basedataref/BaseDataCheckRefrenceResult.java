/*
 * Stand-in for the platform's result of a base data reference check: where the data is
 * referenced (the referencing entity, its column and table).
 */
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {

    private final RefenceKey refenceKey;

    public BaseDataCheckRefrenceResult(RefenceKey refenceKey) {
        this.refenceKey = refenceKey;
    }

    public RefenceKey getRefenceKey() {
        return refenceKey;
    }

    /** The referencing entity, column and table. */
    public static class RefenceKey {

        private final String refEntityKey;

        private final String refCol;

        private final String refTable;

        public RefenceKey(String refEntityKey, String refCol, String refTable) {
            this.refEntityKey = refEntityKey;
            this.refCol = refCol;
            this.refTable = refTable;
        }

        public String getRefEntityKey() {
            return refEntityKey;
        }

        public String getRefCol() {
            return refCol;
        }

        public String getRefTable() {
            return refTable;
        }
    }
}
