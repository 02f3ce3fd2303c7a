/*
 * Contract for running a deployment from an Arguments object with a supplied browser driver. It
 * returns true on success or fails with one of three checked exceptions.
 */
package com.zenletor.deploy.serviceI

import com.zenletor.deploy.dto.Arguments
import com.zenletor.deploy.exceptions.ArgumentSetupException
import com.zenletor.deploy.exceptions.DeployException
import com.zenletor.deploy.exceptions.VersionException

import org.openqa.selenium.WebDriver
import org.springframework.stereotype.Service

@Service
public interface ArgumentsServiceI {
	public Boolean startDeploy(Arguments args, WebDriver driver) throws ArgumentSetupException,DeployException, VersionException
}
