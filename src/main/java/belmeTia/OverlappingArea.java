/*
 * Identifies a set of sensors as a pair of bit masks, so that set can key hash maps; equality and
 * hashing depend only on both mask values.
 */
package belmeTia;

public class OverlappingArea {
	// bit masks of the observing sensors: l1 for ids 0-63, l2 for ids 64-127
	Long l1;
	Long l2;
	
	public OverlappingArea(long l1,long l2){
		this.l1=l1;
		this.l2=l2;
	}
	
	public int hashCode(){
		// XORs the two masks' hashes, so swapping l1 and l2 yields the same hash, but equals still
		// tells them apart.
		return this.l1.hashCode() ^ this.l2.hashCode();
	}

	public Long getL1() {
		return l1;
	}

	public Long getL2() {
		return l2;
	}
	
	public boolean equals(Object o){
		if(o.getClass().isInstance(this)){
			OverlappingArea ok = (OverlappingArea)o;
			if(l1.equals(ok.l1) && l2.equals(ok.l2))
				return true;
			else
				return false;
		}
		return false;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("<");
		sb.append(l1);
		sb.append(", ");
		sb.append(l2);
		sb.append(">");
		return sb.toString();
	}
}
