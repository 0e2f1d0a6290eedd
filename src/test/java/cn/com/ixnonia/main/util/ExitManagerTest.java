package cn.com.ixnonia.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.ixnonia.main.model.Product;

import org.junit.After;
import org.junit.Test;

import java.util.List;

/**
 * The cart and the buy-now list of ExitManager (no screen involved).
 */
public class ExitManagerTest {
	private ExitManager manager = ExitManager.getInstance();

	@After
	public void emptyCart() {
		for (Product pro : manager.getCarList()) {
			manager.delCart(pro.hashCode());
		}
		manager.clearList();
	}

	private Product product(int sales, boolean check) {
		Product pro = new Product();
		pro.setSales(sales);
		pro.setCheck(check);
		return pro;
	}

	@Test
	public void addedProductsAreInTheCartInOrder() {
		Product a = product(1, true);
		Product b = product(2, true);
		manager.addCart(a.hashCode(), a);
		manager.addCart(b.hashCode(), b);

		List<Product> cart = manager.getCarList();
		assertEquals(2, manager.getCart());
		assertSame(a, cart.get(0));
		assertSame(b, cart.get(1));
	}

	@Test
	public void addingUnderTheSameKeyKeepsOneEntryWithTheNewQuantity() {
		// The edit screen raises the quantity and stores the product again under its hashCode.
		Product a = product(1, true);
		manager.addCart(a.hashCode(), a);
		a.setSales(3);
		manager.addCart(a.hashCode(), a);

		assertEquals(1, manager.getCart());
		assertEquals(3, manager.getCarList().get(0).getSales().intValue());
	}

	@Test
	public void delCartRemovesOnlyThatProduct() {
		Product a = product(1, true);
		Product b = product(1, true);
		manager.addCart(a.hashCode(), a);
		manager.addCart(b.hashCode(), b);

		manager.delCart(a.hashCode());

		assertEquals(1, manager.getCart());
		assertSame(b, manager.getCarList().get(0));
	}

	@Test
	public void checkedProductsCanBeDeletedWhileGoingThroughTheCartList() {
		// As ShopCarAct.delCheck does.
		Product a = product(1, true);
		Product b = product(1, false);
		Product c = product(1, true);
		manager.addCart(a.hashCode(), a);
		manager.addCart(b.hashCode(), b);
		manager.addCart(c.hashCode(), c);

		for (Product pro : manager.getCarList()) {
			if (pro.isCheck()) {
				manager.delCart(pro.hashCode());
			}
		}

		assertEquals(1, manager.getCart());
		assertSame(b, manager.getCarList().get(0));
	}

	@Test
	public void orderListHoldsOnlyTheCheckedProducts() {
		Product a = product(1, true);
		Product b = product(1, false);
		manager.addCart(a.hashCode(), a);
		manager.addCart(b.hashCode(), b);

		List<Product> order = manager.getOrderList();
		assertEquals(1, order.size());
		assertSame(a, order.get(0));
	}

	@Test
	public void buyNowListStaysWholeAfterClearList() {
		// ComfimOrder reads the list, clears it, and submits the items later.
		Product a = product(2, false);
		manager.addList(a);

		List<Product> list = manager.getList();
		manager.clearList();

		assertEquals(1, list.size());
		assertSame(a, list.get(0));
		assertTrue(manager.getList().isEmpty());
	}
}
