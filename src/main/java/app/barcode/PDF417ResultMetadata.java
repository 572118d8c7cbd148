/*
 * Mutable holder of PDF417 segment and file details: segment index and count, file id and name,
 * sender, addressee, size, timestamp, checksum and optional data. Setters store values without
 * checks, and isLastSegment is the only value read back.
 */
package app.barcode;

public final class PDF417ResultMetadata {

   private int segmentIndex;
   private String fileId;
   private int[] optionalData;
   private boolean lastSegment;
   /**
    * segmentCount, fileSize, timestamp and checksum start at -1 rather than 0, so reading -1 means
    * the setter was never called or was given -1.
    */
   private int segmentCount = -1;
   private String sender;
   private String addressee;
   private String fileName;
   private long fileSize = -1L;
   private long timestamp = -1L;
   private int checksum = -1;


   public boolean isLastSegment() {
      return this.lastSegment;
   }

   public void setAddressee(String addressee) {
      this.addressee = addressee;
   }

   public void setChecksum(int checksum) {
      this.checksum = checksum;
   }

   public void setFileId(String fileId) {
      this.fileId = fileId;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public void setFileSize(long fileSize) {
      this.fileSize = fileSize;
   }

   public void setLastSegment(boolean lastSegment) {
      this.lastSegment = lastSegment;
   }

   /**
    * The array reference itself is kept, so later changes the caller makes to the array are seen
    * here.
    */
   public void setOptionalData(int[] optionalData) {
      this.optionalData = optionalData;
   }

   public void setSegmentCount(int segmentCount) {
      this.segmentCount = segmentCount;
   }

   public void setSegmentIndex(int segmentIndex) {
      this.segmentIndex = segmentIndex;
   }

   public void setSender(String sender) {
      this.sender = sender;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }
}
