/*
 * Local EJB view of the report service, with the same operations.
 */
package com.obnotix.common.report.service;

import javax.ejb.Local;

@Local
public interface IReportServiceLocal extends IReportService {

}
