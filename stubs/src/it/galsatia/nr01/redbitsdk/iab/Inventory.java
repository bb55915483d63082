// Part of the stand-in for the SDK's in-app billing helper: what the user owns. The stand-in store
// is never paid, so the inventory holds no purchase.
package it.galsatia.nr01.redbitsdk.iab;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}
