/*
 * Carries a PageletResource through a drag-and-drop or clipboard transfer. It offers two flavors:
 * the resource object itself, and the repository reference supplied when it is built. Both values
 * are final, so every request returns the same objects.
 */
package com.oracle.ensemble.interop.adf;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.rc.transfer.CommonFlavors;
import oracle.adf.share.logging.ADFLogger;

/**
 * Implementation of a Transferable for a PageletResource. 
 * 
 */
public class PageletTransferable implements Transferable {
	
	  private static final ADFLogger LOGGER =
		    ADFLogger.createADFLogger(PageletTransferable.class);
	  
	/**
	 * Only these two flavors are accepted; isDataFlavorSupported and getTransferData both check
	 * against them.
	 */
	private static final DataFlavor[] supportedFlavors = { CommonFlavors.RESOURCE_FLAVOR,
	    CommonFlavors.REPOSITORY_REFERENCE_FLAVOR };
	
	private final PageletResource m_pageletResource;
	private final RepositoryReference m_repoRef;
	
	public PageletTransferable(PageletResource pageletResource, RepositoryReference repoRef) {
		m_pageletResource = pageletResource;
		m_repoRef = repoRef;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return supportedFlavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		LOGGER.finest("checking flavor support for " + flavor);
		for (DataFlavor supportedFlavor : supportedFlavors) {
			// Uses DataFlavor.equals, which compares MIME types, so an equal flavor object created
			// elsewhere also matches.
			if (supportedFlavor.equals(flavor)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		LOGGER.finer("getting transfer data for flavor " + flavor);
		if (flavor.equals(CommonFlavors.RESOURCE_FLAVOR)) {
		  return m_pageletResource;
		} else if (flavor.equals(CommonFlavors.REPOSITORY_REFERENCE_FLAVOR)) {
		  return m_repoRef;
		} else
		{
		  // Any other flavor fails here, as the Transferable contract requires.
		  throw new UnsupportedFlavorException(flavor);
		}

	}

}
