/*
 * Copies the paging numbers and the records of one page out of a MyBatis-Plus IPage into a flat
 * object for responses.
 */
package com.solmeren.gcpaas.api.vo;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PageVO<T> {

	private long current;

	private long size;

	private long total;

	private long pages;

	private List<T> list;

	public PageVO(IPage<T> page) {
		this.current = page.getCurrent();
		this.size = page.getSize();
		this.total = page.getTotal();
		// IPage derives pages from total and size; for example, total 2 with size 1 gives 2 pages.
		this.pages = page.getPages();
		this.list = page.getRecords();
	}
}
