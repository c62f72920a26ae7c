/*
 * Serializable pair of one Order and its list of OrderFlow steps; the list is stored and returned
 * by reference and may be null.
 */
package com.miralin.bean;

import java.io.Serializable;
import java.util.List;

public class OrderFlowData implements Serializable {
	private Order Order;
	private List<OrderFlow> Detail;

	public Order getOrder() {
		return Order;
	}

	public void setOrder(Order order) {
		Order = order;
	}

	public List<OrderFlow> getDetail() {
		return Detail;
	}

	public void setDetail(List<OrderFlow> detail) {
		Detail = detail;
	}

}
