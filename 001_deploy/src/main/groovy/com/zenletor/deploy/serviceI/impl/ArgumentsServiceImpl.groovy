/*
 * Runs a deployment in two guarded steps. First it turns the Arguments object into a string array,
 * then it passes that array and the given browser driver to the external Driver's main. Each
 * step's failure is turned into one of the declared checked exceptions, so callers never see the
 * raw cause. Success returns true.
 */
package com.zenletor.deploy.serviceI.impl

import com.zenletor.deploy.dto.Arguments
import com.zenletor.deploy.exceptions.ArgumentSetupException
import com.zenletor.deploy.exceptions.DeployException
import com.zenletor.deploy.exceptions.VersionException
import com.zenletor.deploy.serviceI.ArgumentsServiceI
import com.zenletor.deploy.util.ArgumentsServiceRestCalls
import com.melsarel.cd.rundeck.Driver

import org.openqa.selenium.WebDriver
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ArgumentsServiceImpl implements ArgumentsServiceI{

	@Autowired ArgumentsServiceRestCalls restCalls

	@Override
	public Boolean startDeploy(Arguments args, WebDriver driver) throws ArgumentSetupException,DeployException, VersionException {
		String[] DeploymentArgs = null
		try {
			//Setting Up Arguments Here
			DeploymentArgs = args.setUpArguments()
		} catch(Exception e) {
			throw new ArgumentSetupException("Error setting up arguments for deployment service")
		}

		//Start Deployment Here
		try {
			Driver.main(DeploymentArgs,driver)
		} catch(Exception e) {
			// A message containing the lowercase text "version" becomes VersionException; a null
			// message, or any other text, falls through to DeployException.
			if(e.message?.contains("version")) {
				throw new VersionException("Incorrect Version")
			}
			throw new DeployException("Error while deploying service")
		}
		return true
	}
}
